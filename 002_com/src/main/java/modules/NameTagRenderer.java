package modules;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.client.renderer.block.model.ItemTransformVec3f;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.client.renderer.tileentity.TileEntityItemStackRenderer;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.resources.model.IBakedModel;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.StringUtils;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.model.pipeline.LightUtil;

import org.lwjgl.opengl.GL11;

public class NameTagRenderer extends com.sun.jna.z.a.e.ModuleBase {
	public static boolean blinkState;
	public static int renderCount;
	public static boolean highlightFlag;
	public static boolean shadowFlag;
	public static boolean hitFlag;
	public static int pulseCount;
	public static boolean dimFlag;
	public static boolean borderFlag;
	public static int ticker;
	public static int offsetCounter;
	public static boolean invertFlag;
	public static int stepCounter;
	public static boolean hoverFlag;
	public static int slotCounter;
	public static boolean trailFlag;
	public static boolean focusFlag;
	public static int depthCounter;
	public static boolean scaleFlag;
	public static boolean lockFlag;
	public static boolean suppressFlag;
	private static final String[] L;
	com.sun.jna.z.a.f.a.a.a.a.ToggleSetting showHealthSetting;
	com.sun.jna.z.a.f.a.a.a.a.ToggleSetting showItemsSetting;
	Method itemTransformMethod;
	Method modelTransformMethod;

	// Builds the string table from two packed blocks of length-prefixed, XOR-encoded chunks.
	static {
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		boolean lastBlock = false;

		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;

			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 226;
						break;
					case 1:
						key = 33;
						break;
					case 2:
						key = 242;
						break;
					case 3:
						key = 185;
						break;
					case 4:
						key = 186;
						break;
					case 5:
						key = 224;
						break;
					default:
						key = 255;
						break;
				}

				chars[index] = (char) (chars[index] ^ key);
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}

			if (lastBlock) {
				break;
			}

			packed = "";
			packedLength = "".length();
			chunkLength = '\u0003';
			position = -1;
			lastBlock = true;
		}

		L = decoded;
	}

	public NameTagRenderer() {
		super(L[12], com.sun.jna.z.a.e.ModuleCategory.Render, -16711681);
		showHealthSetting = new com.sun.jna.z.a.f.a.a.a.a.a.SwitchSetting(L[1]);
		showItemsSetting = new com.sun.jna.z.a.f.a.a.a.a.a.SwitchSetting(L[4]);

		try {
			itemTransformMethod = RenderItem.class.getDeclaredMethod(L[5], new Class[]{ItemTransformVec3f.class});
			itemTransformMethod.setAccessible(true);
			modelTransformMethod = ForgeHooksClient.class.getDeclaredMethod(L[3], new Class[]{IBakedModel.class,
					ItemCameraTransforms.TransformType.class});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRenderWorld(float partialTicks) {
		boolean suppressed = suppressFlag;
		Iterator iterator = this.mc.field_71441_e.field_73010_i.iterator();

		while (iterator.hasNext()) {
			EntityPlayer player = (EntityPlayer) iterator.next();
			if (suppressed) {
				return;
			}

			if (isEntityVisible(player) && !suppressed) {
				double x = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * (double) partialTicks -
						com.sun.jna.z.a.i.RenderPosition.instance.getX();
				double y = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * (double) partialTicks -
						com.sun.jna.z.a.i.RenderPosition.instance.getY();
				double z = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * (double) partialTicks -
						com.sun.jna.z.a.i.RenderPosition.instance.getZ();
				this.renderNameTag(player, x, y, z);
				if (suppressed) {
					break;
				}
			}
		}

		GL11.glColor3d(1.0D, 1.0D, 1.0D);
	}

	private boolean isEntityVisible(Entity entity) {
		boolean suppressed = suppressFlag;
		if (!suppressed && entity == null) {
			return false;
		}

		if (!suppressed && entity == this.mc.field_71439_g) {
			return false;
		}

		return entity.func_70089_S();
	}

	public void renderNameTag(EntityLivingBase entity, double x, double y, double z) {
		DecimalFormat decimalFormat = new DecimalFormat(L[7]);
		boolean suppressed = suppressFlag;
		String name = entity.func_145748_c_().func_150254_d();
		int nameColor = this.getNameColor(entity);
		if (!suppressed) {
			if (nameColor != -1) {
				name = StringUtils.func_76338_a(name);
			}
		}

		if (!(suppressed) && entity instanceof EntityPlayer && ((EntityPlayer) entity).field_71075_bZ.field_75100_b) {
			name = L[9] + name;
		}

		if (!(suppressed) && entity instanceof EntityPlayer && ((EntityPlayer) entity).field_71075_bZ.field_75098_d) {
			name = L[8] + name;
		}

		double health = (double) (entity.func_110143_aJ() / 2.0F);
		double maxHealth = (double) (entity.func_110138_aP() / 2.0F);
		double healthPercent = 100.0D * (health / maxHealth);
		String healthColor;
		if (!(suppressed) && healthPercent > 75.0D) {
			healthColor = "";
			if (suppressed) {
				blinkState = !blinkState;
			}
		} else if (!(suppressed) && healthPercent > 50.0D) {
			healthColor = "";
		} else if (!(suppressed) && healthPercent > 25.0D) {
			healthColor = "";
		} else {
			healthColor = "";
		}

		// Health rounded to the nearest half heart
		String healthText = decimalFormat.format(Math.floor((health + 0.25D) / 0.5D) * 0.5D);
		decimalFormat.format(Math.floor(((double) entity.func_110138_aP() + 0.25D) / 0.5D) * 0.5D);
		if (!(suppressed) && this.showHealthSetting.isOn()) {
			name = String.format(L[10], new Object[]{name, healthColor, healthText});
		}

		float distance = this.mc.field_71439_g.func_70032_d(entity);
		float scale = distance / 5.0F;
		if (scale <= 2.0F) {
			scale = 2.0F;
		} else {
			scale = distance / 5.0F;
		}

		scale *= 0.016666668F;
		GlStateManager.func_179094_E();
		RenderHelper.func_74519_b();
		GlStateManager.func_179137_b(x + 0.0D, y + (double) entity.field_70131_O + 0.5D, z);
		GL11.glNormal3f(0.0F, 1.0F, 0.0F);
		if (!(suppressed)) {
			if (this.mc.field_71474_y.field_74320_O != 2) {
				GlStateManager.func_179114_b(-this.mc.func_175598_ae().field_78735_i, 0.0F, 1.0F, 0.0F);
				GlStateManager.func_179114_b(this.mc.func_175598_ae().field_78732_j, 1.0F, 0.0F, 0.0F);
			} else {
				GlStateManager.func_179114_b(-this.mc.func_175598_ae().field_78735_i, 0.0F, 1.0F, 0.0F);
				GlStateManager.func_179114_b(this.mc.func_175598_ae().field_78732_j, -1.0F, 0.0F, 0.0F);
			}
		}

		GlStateManager.func_179152_a(-scale, -scale, scale);
		GlStateManager.func_179140_f();
		GlStateManager.func_179132_a(false);
		GlStateManager.func_179097_i();
		GlStateManager.func_179147_l();
		GlStateManager.func_179120_a(770, 771, 1, 0);
		Tessellator tessellator = Tessellator.func_178181_a();
		WorldRenderer worldRenderer = tessellator.func_178180_c();
		int yOffset = 0;
		if (entity.func_70093_af()) {
			yOffset += 4;
		}

		yOffset = (int) ((float) yOffset - distance / 5.0F);
		if (yOffset < -8) {
			yOffset = -8;
		}

		GlStateManager.func_179090_x();
		worldRenderer.func_178970_b();
		int halfWidth = this.mc.field_71466_p.func_78256_a(name) / 2;
		worldRenderer.func_178960_a(0.0F, 0.0F, 0.0F, 0.32F);
		worldRenderer.func_178984_b((double) (-halfWidth - 2), (double) (-2 + yOffset), 0.0D);
		worldRenderer.func_178984_b((double) (-halfWidth - 2), (double) (9 + yOffset), 0.0D);
		worldRenderer.func_178984_b((double) (halfWidth + 2), (double) (9 + yOffset), 0.0D);
		worldRenderer.func_178984_b((double) (halfWidth + 2), (double) (-2 + yOffset), 0.0D);
		tessellator.func_78381_a();
		GlStateManager.func_179098_w();
		this.mc.field_71466_p.func_175065_a(name, (float) (-halfWidth), (float) yOffset,
				this.getNameColor(entity), true);
		if (this.showItemsSetting.isOn() && entity instanceof EntityPlayer) {
			EntityPlayer player = (EntityPlayer) entity;
			List<ItemStack> stacks = new ArrayList<>();
			if (player.func_71045_bC() != null) {
				stacks.add(player.func_71045_bC());
			}

			for (int armorSlot = 3; armorSlot >= 0; --armorSlot) {
				ItemStack armorStack = player.field_71071_by.field_70460_b[armorSlot];
				if (suppressed) {
					break;
				}

				if (!(suppressed) && armorStack != null) {
					stacks.add(armorStack);
				}
			}

			int itemOffset = halfWidth - (stacks.size() - 1) * 9 - 9;
			int itemSpacing = 0;

			for (Object entry : stacks) {
				ItemStack stack = (ItemStack) entry;
				GlStateManager.func_179094_E();
				RenderHelper.func_74519_b();
				this.mc.func_175599_af().field_77023_b = -100.0F;
				this.renderItem(stack, -halfWidth + itemOffset + itemSpacing, yOffset - 20);
				this.mc.func_175599_af().func_180453_a(this.mc.field_71466_p, stack,
						-halfWidth + itemOffset + itemSpacing, yOffset - 20, "");
				this.mc.func_175599_af().field_77023_b = 0.0F;
				RenderHelper.func_74518_a();
				GlStateManager.func_179141_d();
				GlStateManager.func_179084_k();
				GlStateManager.func_179140_f();
				GlStateManager.func_179121_F();
				GlStateManager.func_179094_E();
				GlStateManager.func_179140_f();
				GlStateManager.func_179132_a(false);
				GlStateManager.func_179097_i();
				GlStateManager.func_179152_a(0.5F, 0.5F, 0.5F);
				if (suppressed) {
					return;
				}

				itemInfo:
				{
					if (!(suppressed) && stack.func_77973_b() == Items.field_151153_ao && stack.func_77962_s()) {
						this.mc.field_71466_p.func_175063_a(L[6], (float) ((-halfWidth + itemOffset + itemSpacing) * 2),
								(float) ((yOffset - 20) * 2), -65536);
						break itemInfo;
					}

					NBTTagList enchantmentList = stack.func_77986_q();
					if (suppressed) {
						break;
					}

					if (enchantmentList != null) {
						int enchantmentOffset = 0;
						Enchantment[] shownEnchantments = new Enchantment[]{Enchantment.field_180310_c,
								Enchantment.field_77347_r, Enchantment.field_180314_l, Enchantment.field_77334_n,
								Enchantment.field_77349_p, Enchantment.field_180309_e, Enchantment.field_77345_t,
								Enchantment.field_77343_v, Enchantment.field_77344_u, Enchantment.field_77346_s,
								Enchantment.field_77342_w, Enchantment.field_92091_k};
						int startIndex = enchantmentList.func_74745_c();
						if (!(suppressed)) {
							if (startIndex >= 6) {
								this.mc.field_71466_p.func_175063_a(L[6],
										(float) ((-halfWidth + itemOffset + itemSpacing) * 2),
										(float) ((yOffset - 20) * 2), -65536);
								break itemInfo;
							}

							startIndex = 0;
						}

						for (int index = startIndex; index < enchantmentList.func_74745_c(); ++index) {
							short enchantmentId = enchantmentList.func_150305_b(index).func_74765_d(L[0]);
							short level = enchantmentList.func_150305_b(index).func_74765_d(L[2]);
							Enchantment enchantment = Enchantment.func_180306_c(enchantmentId);
							if (!(suppressed) && enchantment != null) {
								for (Enchantment shown : shownEnchantments) {
									if (suppressed) {
										break;
									}

									if (!(suppressed) && enchantment == shown) {
										String label = enchantment.func_77316_c(level).substring(0, 1).toLowerCase();
										if (!(suppressed) && level > 99) {
											label = label + L[11];
										} else {
											label = label + level;
										}

										this.mc.field_71466_p.func_175063_a(label,
												(float) ((-halfWidth + itemOffset + itemSpacing) * 2),
												(float) ((yOffset - 20 + enchantmentOffset) * 2), -5592406);
										enchantmentOffset += 5;
										break;
									}
								}
							}
						}
					}
				}

				GlStateManager.func_179145_e();
				GlStateManager.func_179121_F();
				itemSpacing += 18;
				if (suppressed) {
					break;
				}
			}
		}

		GlStateManager.func_179126_j();
		GlStateManager.func_179132_a(true);
		GlStateManager.func_179145_e();
		GlStateManager.func_179084_k();
		GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
		RenderHelper.func_74518_a();
		GlStateManager.func_179121_F();
	}

	public void renderItem(ItemStack stack, int x, int y) {
		if (!suppressFlag && stack != null) {
			try {
				this.renderItemModel(stack, x, y);
			} catch (Throwable ignored) {
			}
		}
	}

	public void renderItemModel(ItemStack stack, int x, int y) throws Exception {
		RenderItem renderItem = this.mc.func_175599_af();
		IBakedModel model = renderItem.func_175037_a().func_178089_a(stack);
		GlStateManager.func_179094_E();
		this.mc.func_110434_K().func_110577_a(TextureMap.field_110575_b);
		this.mc.func_110434_K().func_110581_b(TextureMap.field_110575_b).func_174936_b(false, false);
		GlStateManager.func_179091_B();
		GlStateManager.func_179141_d();
		GlStateManager.func_179092_a(516, 0.1F);
		boolean suppressed = suppressFlag;
		GlStateManager.func_179147_l();
		GlStateManager.func_179112_b(770, 771);
		GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
		this.applyGuiTransform(x, y, model.func_177556_c());
		model = (IBakedModel) this.modelTransformMethod.invoke((Object) null, new Object[]{model,
				ItemCameraTransforms.TransformType.GUI});
		this.renderBakedItem(stack, model);
		GlStateManager.func_179118_c();
		GlStateManager.func_179101_C();
		GlStateManager.func_179140_f();
		GlStateManager.func_179121_F();
		this.mc.func_110434_K().func_110577_a(TextureMap.field_110575_b);
		this.mc.func_110434_K().func_110581_b(TextureMap.field_110575_b).func_174935_a();
		if (!blinkState) {
			return;
		}

		suppressFlag = !suppressed;
	}

	void applyGuiTransform(int x, int y, boolean gui3d) {
		GlStateManager.func_179109_b((float) x, (float) y,
				100.0F + this.mc.func_175599_af().field_77023_b);
		GlStateManager.func_179109_b(8.0F, 8.0F, 0.0F);
		boolean suppressed = suppressFlag;
		GlStateManager.func_179152_a(1.0F, 1.0F, -1.0F);
		GlStateManager.func_179152_a(0.5F, 0.5F, 0.5F);
		if (!(suppressed)) {
			if (gui3d) {
				GlStateManager.func_179152_a(40.0F, 40.0F, 40.0F);
				GlStateManager.func_179114_b(210.0F, 1.0F, 0.0F, 0.0F);
				GlStateManager.func_179114_b(-135.0F, 0.0F, 1.0F, 0.0F);
				GlStateManager.func_179145_e();
				return;
			}

			GlStateManager.func_179152_a(64.0F, 64.0F, 64.0F);
			GlStateManager.func_179114_b(180.0F, 1.0F, 0.0F, 0.0F);
		}

		GlStateManager.func_179140_f();
	}

	public void renderBakedItem(ItemStack stack, IBakedModel model) throws InvocationTargetException, IllegalAccessException {
		boolean suppressed = suppressFlag;
		this.mc.func_175599_af();
		GlStateManager.func_179094_E();
		GlStateManager.func_179152_a(0.5F, 0.5F, 0.5F);
		if (!(suppressed)) {
			// Built-in models are drawn by the tile entity item renderer
			if (model.func_177553_d()) {
				GlStateManager.func_179114_b(180.0F, 0.0F, 1.0F, 0.0F);
				GlStateManager.func_179109_b(-0.5F, -0.5F, -0.5F);
				GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
				GlStateManager.func_179091_B();
				TileEntityItemStackRenderer.field_147719_a.func_179022_a(stack);
				GlStateManager.func_179121_F();
				return;
			}

			GlStateManager.func_179109_b(-0.5F, -0.5F, -0.5F);
			GL11.glPushMatrix();
			this.renderModelQuads(model, -1, stack);
		}

		GL11.glPopMatrix();
		GlStateManager.func_179121_F();
	}

	private void renderQuads(WorldRenderer renderer, List quads, int color, ItemStack stack) {
		boolean suppressed = suppressFlag;
		boolean useItemColor = color == -1 && stack != null;
		Iterator iterator = quads.iterator();

		while (iterator.hasNext()) {
			BakedQuad quad = (BakedQuad) iterator.next();
			int quadColor = color;
			if (!(suppressed)) {
				// Tinted quads take the item's own colour
				if (useItemColor && quad.func_178212_b()) {
					quadColor = stack.func_77973_b().func_82790_a(stack, quad.func_178211_c());
					if (EntityRenderer.field_78517_a) {
						quadColor = TextureUtil.func_177054_c(quadColor);
					}

					quadColor |= -16777216;
				}

				LightUtil.renderQuadColor(renderer, quad, quadColor);
			}

			if (suppressed) {
				return;
			}
		}
	}

	private void renderModelQuads(IBakedModel model, int color, ItemStack stack) {
		Tessellator tessellator = Tessellator.func_178181_a();
		boolean suppressed = suppressFlag;
		WorldRenderer worldRenderer = tessellator.func_178180_c();
		worldRenderer.func_178970_b();
		worldRenderer.func_178967_a(DefaultVertexFormats.field_176599_b);
		EnumFacing[] facings = EnumFacing.values();

		for (int index = 0; index < facings.length; ++index) {
			this.renderQuads(worldRenderer, model.func_177551_a(facings[index]), color, stack);
			if (suppressed) {
				return;
			}
		}

		this.renderQuads(worldRenderer, model.func_177550_a(), color, stack);
		tessellator.func_78381_a();
	}

	public int getNameColor(EntityLivingBase entity) {
		boolean suppressed = suppressFlag;
		if (suppressed) {
			return entity instanceof EntityPlayer ? 1 : 0;
		}

		int color = -1;
		if (entity instanceof EntityPlayer && com.sun.jna.z.a.j.Friends.list.isFriend(entity)) {
			return -16711776;
		}

		if (entity.func_98034_c(this.mc.field_71439_g)) {
			return -6656;
		}

		if (entity.func_70093_af()) {
			color = -65536;
		}

		return color;
	}

	@Override
	public com.sun.jna.z.a.f.a.a.a.a.Setting[] getSettings() {
		return new com.sun.jna.z.a.f.a.a.a.a.Setting[]{this.showHealthSetting, this.showItemsSetting};
	}
}
