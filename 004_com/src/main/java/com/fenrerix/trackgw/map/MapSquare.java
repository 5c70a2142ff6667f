/*
 * Abstract area object drawn by a pluggable MapSquareRenderer, with a description of any type and
 * a z-order. copy recreates it on another engine with the same description and renderer, then
 * restores the z-order.
 */
package com.fenrerix.trackgw.map;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public abstract class MapSquare extends MapObject {

	protected MapSquareRenderer renderer;

	protected Object desc;

	/**
	 * Not a constructor argument; it defaults to 0 until setZOrder is called.
	 */
	protected int zOrder;

	public void setZOrder(int zOrder) {
		this.zOrder = zOrder;
	}

	public MapSquare(MapSquareRenderer renderer, Object desc) {
		setRenderer(renderer);
		setDesc(desc);
	}

	@Override
	public String toString() {
		return "MapSquare(" + getClass().getSimpleName() + "): '" + desc + "'";
	}

	public void setDesc(Object desc) {
		this.desc = desc;
	}

	public Object getDesc() {
		return desc;
	}

	public void setRenderer(MapSquareRenderer renderer) {
		this.renderer = renderer;
	}

	public MapSquareRenderer getRenderer() {
		return renderer;
	}

	/**
	 * The z-order is set only when the engine returns a square; a null result is passed back
	 * unchanged.
	 */
	@Override
	public MapObject copy(MapEngine mapEngine) {
		MapSquare sq = mapEngine.addSquare(desc, renderer);
		if (sq != null) {
			sq.setZOrder(getZOrder());
		}
		return sq;
	}

	public int getZOrder() {
		return zOrder;
	}
}
