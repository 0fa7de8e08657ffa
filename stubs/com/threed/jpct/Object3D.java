/*
 * Stand-in for jPCT-AE's Object3D, written from its callers and the public docs. It keeps the
 * transformation (rotation, translation, pivot, origin, center, scale) and stores the rest; there is
 * no mesh and nothing is drawn. A mesh point p lands at R (scale p - pivot) + pivot + translation + origin.
 */
package com.threed.jpct;

public class Object3D {

	private Matrix rotation = new Matrix();
	private Matrix translation = new Matrix();
	private final SimpleVector pivot = new SimpleVector();
	private final SimpleVector origin = new SimpleVector();
	private final SimpleVector center = new SimpleVector();
	private float scale = 1f;
	private GLSLShader shader;
	private TextureInfo texture;
	private Virtualizer virtualizer;
	private RGBColor additionalColor = new RGBColor(0, 0, 0);
	private boolean culling = true, collisionOptimization;
	private int lighting, transparency = -1, collisionMode;
	private float sortOffset;

	Object3D() {
	}

	/**
	 * reuseMesh is ignored here. In jPCT it chooses whether the copy shares the source's mesh, but
	 * this stub has no mesh.
	 */
	public Object3D(Object3D obj, boolean reuseMesh) {
		rotation = obj.rotation.copy();
		translation = obj.translation.copy();
		pivot.set(obj.pivot);
		origin.set(obj.origin);
		center.set(obj.center);
		scale = obj.scale;
		shader = obj.shader;
		texture = obj.texture;
		virtualizer = obj.virtualizer;
		additionalColor = obj.additionalColor;
		culling = obj.culling;
		lighting = obj.lighting;
		transparency = obj.transparency;
	}

	public static Object3D createDummyObj() {
		return new Object3D();
	}

	public void rotateX(float angle) {
		rotation.rotate(1, 0, 0, angle);
	}

	public void rotateZ(float angle) {
		rotation.rotate(0, 0, 1, angle);
	}

	public void rotateAxis(SimpleVector axis, float angle) {
		SimpleVector a = axis.normalize();
		if (a.length() > 0f) {
			rotation.rotate(a.x, a.y, a.z, angle);
		}
	}

	public SimpleVector getYAxis() {
		return rotation.transform(0, 1, 0).normalize();
	}

	public void translate(SimpleVector v) {
		translation.m[12] += v.x;
		translation.m[13] += v.y;
		translation.m[14] += v.z;
	}

	public Matrix getTranslationMatrix() {
		return translation;
	}

	// Like jPCT, the object then uses that very matrix.
	public void setTranslationMatrix(Matrix mat) {
		translation = mat;
	}

	public void setRotationPivot(SimpleVector pivot) {
		this.pivot.set(pivot);
	}

	public SimpleVector getTransformedCenter() {
		SimpleVector v = rotation.transform(scale * center.x - pivot.x, scale * center.y - pivot.y, scale * center.z - pivot.z);
		v.add(pivot);
		v.add(origin);
		v.set(v.x + (float) translation.m[12], v.y + (float) translation.m[13], v.z + (float) translation.m[14]);
		return v;
	}

	public SimpleVector getCenter() {
		return new SimpleVector(center);
	}

	public void setCenter(SimpleVector center) {
		this.center.set(center);
	}

	public SimpleVector getOrigin() {
		return new SimpleVector(origin);
	}

	public void setOrigin(SimpleVector origin) {
		this.origin.set(origin);
	}

	public void scale(float factor) {
		scale *= factor;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}

	public void setShader(GLSLShader shader) {
		this.shader = shader;
	}

	public GLSLShader getShader() {
		return shader;
	}

	public void setTexture(TextureInfo texture) {
		this.texture = texture;
	}

	public void setVirtualizer(Virtualizer virtualizer) {
		this.virtualizer = virtualizer;
	}

	public void invertCulling(boolean inv) {
		culling = !inv;
	}

	public void setLighting(int mode) {
		lighting = mode;
	}

	public void setAdditionalColor(int r, int g, int b) {
		additionalColor = new RGBColor(r, g, b);
	}

	public void setAdditionalColor(RGBColor color) {
		additionalColor = color;
	}

	public void setTransparency(int trans) {
		transparency = trans;
	}

	public void setSortOffset(float offset) {
		sortOffset = offset;
	}

	public void setCollisionMode(int mode) {
		collisionMode = mode;
	}

	public void setCollisionOptimization(boolean optimized) {
		collisionOptimization = optimized;
	}
}
