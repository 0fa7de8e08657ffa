package com.fenvatix.earthify3d.utils;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.io.Serializable;

/**
 * This class provides automatic lens flare effects for a given light source.
 * <p>
 * The initializeLensFlare() method can used to apply other textures to
 * generate the flare.
 * </p>
 */
public class CustomLensFlare implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Scaling of the visible lense-flare parts. */
	private float globalScale = 1.0f;

	/** Scaling of the central burst. */
	private float burstScale = 1.0f;

	/** Transparency of the visible lense-flare parts. */
	private int trans = 1;

	/** Transparency of the central burst. */
	private int burstTrans = 1;

	/** Light source's position. */
	private final SimpleVector sunPos;

	/**
	 * When set the light source is hidden whenever it's visibility is blocked
	 * by geometry
	 */
	private boolean cover = true;

	/**
	 * Maximum distance used for the visibility test when cover is set
	 * (-1 for no limit).
	 */
	private float maxDistance = -1f;

	/**
	 * To view lens flare from light source to camera (default is camera to
	 * light source).
	 **/
	private boolean revertDirection = false;

	/** List of textures used for rendering the lense-flare. */
	private final Texture[] types;

	/** Parameters for shifting and scaling the textures. */
	private final float[][] scales;

	/** Position of the light source on the screen. */
	private SimpleVector light2D = null;

	/** Whether the light source is visible. */
	private boolean visible = false;

	/** A temporary vector. */
	private final SimpleVector tmp1;

	/** A temporary vector. */
	private final SimpleVector tmp2;

	/** A temporary vector. */
	private final SimpleVector tmp3;

	/**
	 * Creates a new lense flare generator. Call
	 * <code>initializeLensFlare()</code> to initialize the textures.
	 * 
	 * @param lightPos the light source this thing should be applied to
	 */
	public CustomLensFlare(SimpleVector lightPos) {
		// Copied, so later changes to the caller's vector do not move the light.
		sunPos = new SimpleVector(lightPos);

		// Seven flare parts. scales[i][0] divides the center-to-light distance, and a negative
		// value puts the part on the far side of the screen center. scales[i][1] is the size
		// factor.
		types = new Texture[7];
		scales = new float[7][2];
		scales[0][0] = 1;
		scales[0][1] = 1;
		scales[1][0] = 2;
		scales[1][1] = 0.5f;
		scales[2][0] = 3;
		scales[2][1] = 0.25f;
		scales[3][0] = 8;
		scales[3][1] = 1;
		scales[4][0] = -2;
		scales[4][1] = 0.5f;
		scales[5][0] = -4;
		scales[5][1] = 0.25f;
		scales[6][0] = -5.5f;
		scales[6][1] = 0.25f;

		tmp1 = new SimpleVector();
		tmp2 = new SimpleVector();
		tmp3 = new SimpleVector();
	}

	/**
	 * Creates a new lense flare generator
	 * 
	 * @param lightPos the light source this thing should be applied to
	 * @param textureLense texture of the central burst
	 * @param textureLensKorona texture of the first halo
	 * @param textureLensFixed texture of the second halo
	 * @param textureLensBlaue texture of the third halo
	 * @param textureLensRot texture of the halo used three times
	 */
	public CustomLensFlare(SimpleVector lightPos, String textureLense, String textureLensKorona,
			String textureLensFixed, String textureLensBlaue, String textureLensRot) {
		this(lightPos);
		initializeLensFlare(textureLense, textureLensKorona, textureLensFixed, textureLensBlaue, textureLensRot);
	}

	/**
	 * Initializes the lense flare.
	 * 
	 * @param textureLense texture of the central burst
	 * @param textureLensKorona texture of the first halo
	 * @param textureLensFixed texture of the second halo
	 * @param textureLensBlaue texture of the third halo
	 * @param textureLensRot texture of the halo used three times
	 */
	public void initializeLensFlare(String textureLense, String textureLensKorona, String textureLensFixed,
			String textureLensBlaue, String textureLensRot) {
		// Textures are looked up by name, so they must already be in the TextureManager.
		TextureManager tm = TextureManager.getInstance();
		// This texture is reused for three flare parts
		Texture korona = tm.getTexture(textureLensRot);

		// Slot 0 is the central burst and uses the burst scale and transparency.
		types[0] = tm.getTexture(textureLense);
		types[1] = tm.getTexture(textureLensKorona);
		types[2] = korona;
		types[3] = tm.getTexture(textureLensFixed);
		types[4] = korona;
		types[5] = tm.getTexture(textureLensBlaue);
		types[6] = korona;
	}

	/**
	 * Sets the transparency to be used for all lense-flare parts except the
	 * central burst.
	 * 
	 * @param trans the new transparency value
	 */
	public void setGlobalTransparency(int trans) {
		this.trans = trans;
	}

	/**
	 * Sets the transparency which will be used for the central burst of the
	 * lens flare.
	 * 
	 * @param trans the new transparency value
	 */
	public void setBurstTransparency(int trans) {
		burstTrans = trans;
	}

	/**
	 * Sets the position of the light source which is used to calculate the
	 * lense-flare.
	 * 
	 * @param lightPos the new position of the object
	 */
	public void setLightPosition(SimpleVector lightPos) {
		sunPos.set(lightPos);
	}

	/**
	 * Sets the central burst's scaling.
	 * 
	 * @param scale
	 */
	public void setBurstScale(float scale) {
		burstScale = scale;
	}

	/**
	 * Sets the global scaling.
	 * 
	 * @param scale
	 */
	public void setGlobalScale(float scale) {
		globalScale = scale;
	}

	/**
	 * Sets to whether calculate object visibility or not.
	 * 
	 * @param cover the lens flare is going to be visible from the camera or
	 *        not.
	 */
	public void setHiding(boolean cover) {
		this.cover = cover;
	}

	/**
	 * Sets a maximum distance which will be used to limit the range of a lens
	 * flare. This only works if cover is set to true.
	 * 
	 * @param maxDistance the maximum visible distance for the flare
	 */
	public void setMaximumDistance(float maxDistance) {
		this.maxDistance = maxDistance;
	}

	/**
	 * Sets the direction of the visibility test.
	 * 
	 * @param revert when false, visibility is tested from the camera towards
	 *        the light source; when true, from the light source towards the
	 *        camera (default is false).
	 */
	public void setDirection(boolean revert) {
		revertDirection = revert;
	}

	/**
	 * Updates the visibility status of the lens-flare. This method is normally
	 * called for internal use only, but in some cases you might wan't to call
	 * it manually and before the buffer has been changed to make the lens-flare
	 * look ahead.
	 * 
	 * @param buffer the used frame-buffer
	 * @param world the used world to calculate lens flare's visibility.
	 */
	public void update(FrameBuffer buffer, World world) {
		Camera camera = world.getCamera();

		// Get the position on the screen first
		light2D = Interact2D.project3D2D(camera, buffer, sunPos, tmp3);

		visible = true;
		if (cover) {
			SimpleVector direction;
			// camPos is tmp1 and direction aliases it, so tmp2 keeps the camera position before
			// direction overwrites it.
			SimpleVector camPos = camera.getPosition(tmp1);

			if (!revertDirection) {
				direction = camPos;
				tmp2.set(camPos);
				direction.scalarMul(-1f);
				direction.add(sunPos);
				float dl = direction.length();
				direction.normalize(direction);

				// The ray is capped at 5% past the light. 1E12f means it hit nothing, and a hit
				// within 5 units of the light still counts as visible: with dl = 100 the ray is
				// 105 long and any hit beyond 95 passes.
				float dist = world.calcMinDistance(tmp2, direction,
						(maxDistance != -1f) ? Math.min(maxDistance, dl * 1.05f) : dl * 1.05f);
				visible = (dist == 1E12f) || (dist > (dl - 5f));
			} else {
				// Reverse test: the ray starts at the light and points at the camera.
				tmp2.set(sunPos);
				tmp2.scalarMul(-1f);
				direction = camPos;
				direction.add(tmp2);
				float dl = direction.length();
				direction.normalize(direction);

				float dist = world.calcMinDistance(sunPos, direction,
						(maxDistance != -1f) ? Math.min(maxDistance, dl * 1.05f) : dl * 1.05f);
				visible = (dist == 1E12f) || (dist > (dl - 5f));
			}

		}
	}

	/**
	 * This method renders the lens flare on the image.
	 * 
	 * @param buffer the used frame-buffer
	 */
	public void render(FrameBuffer buffer) {
		if (light2D == null || !visible) {
			// Algorithm has not been called yet or light source is hiden, so no
			// lensflare must be drawn.
			return;
		}

		// lp reuses tmp1, while cp and later d reuse tmp2.
		SimpleVector lp = tmp1;
		lp.set(light2D);
		
		// Screen center
		float mx = buffer.getCenterX();
		float my = buffer.getCenterY();
		// z is dropped so len is the distance in screen pixels.
		lp.z = 0f;

		SimpleVector cp = tmp2;
		cp.set(mx, my, 0);
		cp.scalarMul(-1f);
		
		// Center to light in the 2D frame
		lp.add(cp);
		SimpleVector dir = lp;
		float len = dir.length();

		dir = dir.normalize(dir);
		
		SimpleVector d = tmp2;
		d.set(0f, 0f, 0f);
		
		// Iterate over all the textures for the flare
		for (int i = 0; i < types.length; i++) {

			// Vector in the direction of the line passing through the center of the screen.
			d.set(dir);

			// Texture.
			Texture t = types[i];

			// Scale of the texture given by the array. 
			float l = scales[i][0];
			float scale = scales[i][1] * ((i == 0) ? (burstScale) : globalScale);

			// The central burst has its own transparency
			int strans = (i == 0) ? burstTrans : trans;
			
			// Part i is placed len / l from the center along dir. With len = 200, l = 2 gives 100
			// px toward the light and l = -4 gives 50 px on the opposite side.
			d.scalarMul((1.0f / l) * len);
			int tw = t.getWidth();
			int th = t.getHeight();
			
			// x and y are the top-left corner, so the scaled texture is centered on that point.
			int x = (int) (d.x - ((tw >> 1) * scale )) + (int) mx;
			int y = (int) (d.y - ((th >> 1) * scale )) + (int) my;

			// Each quadrant is half the scaled size. Negative widths or heights mirror the
			// texture, and the four blits together cover 2*dw by 2*dh.
			int dw = (int) (0.5f * ((float) tw) * scale);
			int dh = (int) (0.5f * ((float) th) * scale);

			// Blit the texture as four mirrored quadrants
			buffer.blit(t, 0, 0, x, y, tw, th, dw, dh, strans, true, RGBColor.WHITE);
			buffer.blit(t, 0, 0, x + (2 * dw), y, tw, th, -dw, dh, strans, true, RGBColor.WHITE);
			buffer.blit(t, 0, 0, x, y + (2 * dh), tw, th, dw, -dh, strans, true, RGBColor.WHITE);
			buffer.blit(t, 0, 0, x + (2 * dw), y + (2 * dh), tw, th, -dw, -dh, strans, true, RGBColor.WHITE);
		}
	}
}
