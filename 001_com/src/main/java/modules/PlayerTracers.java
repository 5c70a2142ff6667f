package modules;

import net.minecraft.client.entity.EntityOtherPlayerMP;
import net.minecraft.entity.Entity;

import org.lwjgl.opengl.GL11;

public class PlayerTracers extends com.sun.jna.z.a.d.ModuleBase {
    public PlayerTracers() {
        super(NAME, com.sun.jna.z.a.d.ModuleCategory.Render, -12274966);
    }

    @Override
    public void onRenderWorld(float partialTicks) {
        GL11.glPushMatrix();
        int flag = skipRender ? 1 : 0;
        GL11.glDisable(2896);
        GL11.glDisable(2929);
        getMinecraft().field_71460_t.func_78483_a(0.0);
        for (Object obj : getMinecraft().field_71441_e.field_72996_f) {
            if (flag == 0) {
                if (!(obj instanceof EntityOtherPlayerMP) || obj == getMinecraft().field_71439_g) {
                    continue;
                }
            }
            EntityOtherPlayerMP player = (EntityOtherPlayerMP) obj;
            boolean marked = isFriend(player);
            if (flag == 0) {
                if (marked) {
                    drawTracer(player, 0.0F, 1.0F, 0.0F, 1.2F, partialTicks);
                    continue;
                }
                marked = isTeammate(player);
            }
            if (marked) {
                drawTracer(player, 0.0F, 0.0F, 1.0F, 1.2F, partialTicks);
                if (flag != 0) {
                    drawTracer(player, 0.27F, 0.7F, 0.92F, 1.0F, partialTicks);
                }
            } else {
                drawTracer(player, 0.27F, 0.7F, 0.92F, 1.0F, partialTicks);
            }
            if (flag != 0) {
                break;
            }
        }
        GL11.glColor3d(1.0, 1.0, 1.0);
        getMinecraft().field_71460_t.func_78463_b(0.0);
        GL11.glEnable(2929);
        GL11.glPopMatrix();
        if (drawCount != 0) {
            skipRender = (flag == 0);
        }
    }

    void drawTracer(Entity entity, float red, float green, float blue, float lineWidth, float partialTicks) {
        double x = entity.field_70142_S + (entity.field_70165_t - entity.field_70142_S) * partialTicks - com.sun.jna.z.a.h.CameraPosition.renderOffset.getRenderPosX();
        double y = entity.field_70137_T + (entity.field_70163_u - entity.field_70137_T) * partialTicks - com.sun.jna.z.a.h.CameraPosition.renderOffset.getRenderPosY();
        double z = entity.field_70136_U + (entity.field_70161_v - entity.field_70136_U) * partialTicks - com.sun.jna.z.a.h.CameraPosition.renderOffset.getRenderPosZ();
        int flag = skipRender ? 1 : 0;
        GL11.glBlendFunc(770, 771);
        GL11.glEnable(3042);
        GL11.glBlendFunc(770, 771);
        GL11.glColor4f(red, green, blue, 1.0F);
        GL11.glDisable(2896);
        GL11.glEnable(2848);
        GL11.glLineWidth(lineWidth);
        GL11.glDisable(3553);
        GL11.glBegin(1);
        GL11.glVertex3d(0.0, 0.0, 0.0);
        GL11.glVertex3d(x, y + entity.func_70047_e(), z);
        GL11.glEnd();
        GL11.glDisable(3042);
        GL11.glEnable(3553);
        GL11.glDisable(2848);
        GL11.glEnable(2896);
        if (flag != 0) {
            drawCount += 1;
        }
    }

    private static final String NAME;
    public static int drawCount;
    public static boolean tracersEnabled;
    public static int colorMode;
    public static int sampleCount;
    public static int lineCount;
    public static boolean friendsOnly;
    public static boolean hidePlayers;
    public static int renderPass;
    public static boolean depthTestOff;
    public static boolean blendEnabled;
    public static int segmentCount;
    public static boolean lineSmooth;
    public static boolean chamsEnabled;
    public static int alphaMode;
    public static boolean xrayMode;
    public static int frameCount;
    public static boolean wireframe;
    public static boolean fogDisabled;
    public static boolean skipRender;

    static {
        // each character is xored with a key that repeats every seven characters
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 237;
                    break;
                case 3:
                    key = 108;
                    break;
                case 4:
                    key = 17;
                    break;
                case 5:
                    key = 4;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        NAME = new String(chars).intern();
    }
}
