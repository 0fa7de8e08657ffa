/*
 * Renders a 3D Earth scene with jPCT for a GLSurfaceView live wallpaper. The constructor builds
 * the scene from Settings: Earth, clouds, atmosphere, sun, moon and background spheres, all from
 * one loaded mesh, plus invisible orbit dummies whose rotation carries the Earth and Moon around
 * the world origin, where the sun, light and lens flare sit. Starting angles come from the time
 * elapsed since fixed UTC reference instants. The first onSurfaceChanged creates the FrameBuffer,
 * queues staged texture loading on a WorkerThread and starts it. onDrawFrame runs any Runnables
 * waiting in the shared glThreadRunnables list, shows a loading screen while the worker reports
 * workerBlocked, and otherwise advances every spin and orbit by timeStep/fps and draws the scene.
 * pauseRelease and destroyRelease undo what onSurfaceChanged starts.
 */
package com.fenvatix.earthify3d.lw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.audiofx.Visualizer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import com.fenvatix.earthify3d.R;
import com.fenvatix.earthify3d.utils.CharacterData;
import com.fenvatix.earthify3d.utils.Constants;
import com.fenvatix.earthify3d.utils.CustomLensFlare;
import com.fenvatix.earthify3d.utils.CustomOnDataCaptureListener;
import com.fenvatix.earthify3d.utils.EarthifyLoader;
import com.fenvatix.earthify3d.utils.EarthifyLogger;
import com.fenvatix.earthify3d.utils.FPSCounter;
import com.fenvatix.earthify3d.utils.SensorMotionDetector;
import com.fenvatix.earthify3d.utils.Settings;
import com.fenvatix.earthify3d.utils.ThreadMode;
import com.fenvatix.earthify3d.utils.TouchMotionDetector;
import com.fenvatix.earthify3d.utils.WorkerThread;
import com.threed.jpct.Camera;
import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.Light;
import com.threed.jpct.Loader;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;
import com.threed.jpct.Virtualizer;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Lint's NewApi check is switched off for the whole class; the Visualizer calls are instead gated
 * by Build.VERSION checks at run time, and on older platforms the visualizer field stays null.
 */
@SuppressLint("NewApi")
public class LiveWallpaperRenderer implements GLSurfaceView.Renderer {

    /**
     * Null until the first onSurfaceChanged. On GL2 it is resized when the size changes; on GL1 it
     * is disposed and rebuilt on every later surface change.
     */
    public FrameBuffer frameBuffer;

    private final Context context;
    /**
     * Construction time in milliseconds, appended to every texture name this instance registers.
     * TextureManager is a process-wide singleton, so the suffix keeps instances apart, and
     * destroyRelease uses it to unload only this instance's textures.
     */
    private final long rendererID;
    private final Settings settings;
    /**
     * Shared with workerThread; onDrawFrame takes entries from index 0 and runs them on the GL
     * thread, so the list is consumed in first-in, first-out order.
     */
    private final ArrayList<Runnable> glThreadRunnables;
    private final WorkerThread workerThread;
    private final TouchMotionDetector touchHandler;
    private final SensorMotionDetector sensorHandler;
    private final Texture brightness;
    private final FPSCounter fpsCounter;
    /**
     * Limit passed to FPSCounter.getFPS with MODE_LIMIT_FPS; chosen from battery_saver in the
     * constructor.
     */
    private final short maxFps;
    private final TextureManager textureManager;
    /**
     * Chooses between the GL1 FrameBuffer constructor that takes the GL10 handle and the GL2 one,
     * and between recreating and resizing the buffer.
     */
    private final boolean supportsGl2;
    private final World world;
    private final Camera camera;
    private final Light light;
    /**
     * Invisible object placed at the Earth's orbit radius with its rotation pivot at the world
     * origin, so each rotation about its Y axis moves its transformed center along a circle around
     * the origin; onDrawFrame reads that center as the Earth's position.
     */
    private final Object3D earthOrbitDummy;
    /**
     * Same pattern at the Moon's orbit radius; its center is an offset that onDrawFrame adds to
     * the Earth's position to place the Moon.
     */
    private final Object3D moonOrbitDummy;
    private final CustomLensFlare lensFlare;
    /**
     * Null unless the lens flare and visualizer settings are both on and the platform Visualizer
     * could be created.
     */
    private final Visualizer visualizer;
    /**
     * Set only when visualizer is non-null, so a non-null listener also implies lensFlare is
     * non-null, which onDrawFrame relies on.
     */
    private final CustomOnDataCaptureListener visualizerListener;
    private final Object3D earth;
    private final Object3D background;
    private final Object3D sun;
    private final Object3D moon;
    private final Object3D clouds;
    private final Object3D atmosphere;
    /**
     * Simulated-time factor: each frame every body turns by 2π·timeStep/fps divided by its period
     * constant, so after about fps frames (one real second) the total turn is 2π·timeStep/period.
     */
    private final float timeStep;

    public LiveWallpaperRenderer(final Context context, final boolean supportsGl2) {
        EarthifyLogger.info("Renderer initializing...");
        // These jPCT Config values are static, so they affect every jPCT user in the process, and
        // they are set before the World and objects below are created. The far plane has to reach
        // the background sphere, which is scaled by 1.0e27.
        Config.defaultCameraFOV = 1;
        Config.farPlane = 9.0e27f;
        Config.maxTextureLayers = 4;
        Config.glForceHighPrecision = true;
        // Default shaders are skipped; the Earth always gets its own GLSLShader below, and each
        // other body gets one only when its setting is on.
        Config.skipDefaultShaders = true;
        Config.blittingMode = 8;
        Texture.defaultToKeepPixels(false);
        this.rendererID = System.currentTimeMillis();
        this.context = context;
        this.settings = new Settings(this.context.getApplicationContext());
        this.glThreadRunnables = new ArrayList<Runnable>();
        this.workerThread = new WorkerThread(this.glThreadRunnables);
        this.touchHandler = new TouchMotionDetector(context, this.settings, supportsGl2);
        this.sensorHandler = new SensorMotionDetector(context, this.settings);
        this.brightness = new Texture(2, 2, new RGBColor(81, 69, 69));
        this.brightness.getHeight();
        this.fpsCounter = new FPSCounter();
        // Out-of-range battery_saver values fall into the default branch together with 1 and give
        // 51.
        switch (this.settings.battery_saver) {
            case 0:
                this.maxFps = -1;
                break;
            case 1:
            default:
                this.maxFps = 51;
                break;
            case 2:
                this.maxFps = 42;
                break;
            case 3:
                this.maxFps = 33;
                break;
        }
        this.textureManager = TextureManager.getInstance();
        // The Virtualizer is installed on the singleton only once; a later renderer instance finds
        // it already set and reuses it, and the Earth mesh is attached to it further down.
        if (this.settings.swap_enabled && this.textureManager.getVirtualizer() == null) {
            final Virtualizer virtualizer = new Virtualizer();
            virtualizer.setContext(this.context);
            this.textureManager.setVirtualizer(virtualizer);
        }
        this.supportsGl2 = supportsGl2;
        this.world = new World();
        this.camera = this.world.getCamera();
        this.light = new Light(this.world);
        this.light.setPosition(new SimpleVector(0.0f, 0.0f, 0.0f));
        this.light.setIntensity(255.0f, 255.0f, 255.0f);
        if (this.settings.lighting_enabled) {
            this.light.enable();
        } else {
            this.light.disable();
        }
        this.earthOrbitDummy = Object3D.createDummyObj();
        this.moonOrbitDummy = Object3D.createDummyObj();
        // The flare is anchored at the world origin, the same point as the light and the
        // untranslated sun.
        if (this.settings.lens_flare_enabled) {
            this.lensFlare = new CustomLensFlare(new SimpleVector(0.0f, 0.0f, 0.0f));
            this.lensFlare.setHiding(true);
            this.lensFlare.setMaximumDistance(1.0e9f);
            this.lensFlare.setLightPosition(new SimpleVector(0.0f, 0.0f, 0.0f));
            this.lensFlare.setGlobalTransparency(6);
            this.lensFlare.setBurstTransparency(6);
            float lensFlareSize;
            // Size 0 gives 1.5, size 2 gives 3.0 and any other value 2.25; the same value sets
            // both flare scales and is handed to the visualizer listener.
            switch (this.settings.lens_flare_size) {
                case 0:
                    lensFlareSize = 1.5f;
                    break;
                default:
                    lensFlareSize = 2.25f;
                    break;
                case 2:
                    lensFlareSize = 3.0f;
                    break;
            }
            this.lensFlare.setBurstScale(lensFlareSize);
            this.lensFlare.setGlobalScale(lensFlareSize);
            if (this.settings.visualizer_enabled) {
                Visualizer tempVis;
                // Audio session 0 attaches the Visualizer to the global output mix. Either
                // exception leaves tempVis null, so the wallpaper runs without audio reaction
                // instead of failing to construct.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && this.settings.lens_flare_enabled) {
                    try {
                        tempVis = new Visualizer(0);
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                        tempVis = null;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        tempVis = null;
                    }
                } else {
                    tempVis = null;
                }
                this.visualizer = tempVis;
                if (this.visualizer != null) {
                    try {
                        // The Visualizer must be disabled while its capture size changes; it stays
                        // disabled until onSurfaceChanged enables it. Scaling mode exists only
                        // from API 16, hence the version check, and the smallest supported capture
                        // size is used.
                        this.visualizer.setEnabled(false);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            this.visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
                        }
                        this.visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    this.visualizerListener = new CustomOnDataCaptureListener(lensFlareSize);
                    // Arguments request FFT data only (waveform false, FFT true) at the fastest
                    // capture rate the platform allows.
                    this.visualizer.setDataCaptureListener(this.visualizerListener, Visualizer.getMaxCaptureRate(), false, true);
                } else {
                    this.visualizerListener = null;
                }
            } else {
                this.visualizer = null;
                this.visualizerListener = null;
            }
        } else {
            this.lensFlare = null;
            this.visualizer = null;
            this.visualizerListener = null;
        }
        // Quality 0 to 3 picks the low to ultra meshes and any other value the extreme one.
        // Background, sun, moon, clouds and atmosphere are all cloned from this object with the
        // mesh reused, so this setting sets the tessellation of every sphere.
        switch (this.settings.model_geometry_quality) {
            case 0:
                this.earth = Loader.loadSerializedObject(this.context.getApplicationContext().getResources().openRawResource(R.raw.model_low_polygon_sphere));
                break;
            case 1:
                this.earth = Loader.loadSerializedObject(this.context.getApplicationContext().getResources().openRawResource(R.raw.model_medium_polygon_sphere));
                break;
            case 2:
                this.earth = Loader.loadSerializedObject(this.context.getApplicationContext().getResources().openRawResource(R.raw.model_high_polygon_sphere));
                break;
            case 3:
                this.earth = Loader.loadSerializedObject(this.context.getApplicationContext().getResources().openRawResource(R.raw.model_ultra_polygon_sphere));
                break;
            default:
                this.earth = Loader.loadSerializedObject(this.context.getApplicationContext().getResources().openRawResource(R.raw.model_extreme_polygon_sphere));
                break;
        }
        if (this.settings.swap_enabled) {
            this.earth.setVirtualizer(this.textureManager.getVirtualizer());
        }
        // Ordering matters: background, sun and moon are cloned after this scale(2.0f) but before
        // the scale by RADIUS_EARTH, while clouds and atmosphere are cloned after both.
        this.earth.scale(2.0f);
        if (this.settings.background_3D_enabled) {
            // Inverted culling makes the inside faces visible from the camera, which sits inside
            // this sphere once it is scaled by 1.0e27.
            this.background = new Object3D(this.earth, true);
            this.background.invertCulling(true);
            this.background.scale(1.0e27f);
            this.background.setLighting(1);
            this.background.setAdditionalColor(255, 255, 255);
            this.background.rotateX(-1.0471976f);
        } else {
            this.background = Object3D.createDummyObj();
        }
        // Sun size 1 gives 4632.03, size 2 gives 9264.06 and any other value 1391.0. The sun is
        // never translated, so it stays at the world origin.
        if (this.settings.sun_enabled) {
            this.sun = new Object3D(this.earth, true);
            this.sun.setLighting(1);
            this.sun.setAdditionalColor(123, 255, 0);
            this.sun.setTransparency(255);
            switch (this.settings.sun_size) {
                case 1:
                    this.sun.scale(4632.03f);
                    break;
                default:
                    this.sun.scale(1391.0f);
                    break;
                case 2:
                    this.sun.scale(9264.06f);
                    break;
            }
        } else {
            // When a body is disabled, an empty dummy takes its place so the per-frame rotation
            // and translation code can run without null checks.
            this.sun = Object3D.createDummyObj();
        }
        if (this.settings.moon_enabled) {
            this.moon = new Object3D(this.earth, true);
            this.moon.setCollisionMode(1);
            this.moon.setCollisionOptimization(true);
            // Moon size 1 gives 11.569086, size 2 gives 34.707256 and any other value 3.4742.
            switch (this.settings.moon_size) {
                case 1:
                    this.moon.scale(11.569086f);
                    break;
                default:
                    this.moon.scale(3.4742f);
                    break;
                case 2:
                    this.moon.scale(34.707256f);
                    break;
            }
        } else {
            this.moon = Object3D.createDummyObj();
        }
        this.earth.scale(Constants.RADIUS_EARTH);
        this.earth.setCollisionMode(1);
        this.earth.setCollisionOptimization(true);
        this.earth.setAdditionalColor(30, 30, 30);
        // The three nested spheres share one center, so distinct sort offsets (Earth 999, clouds
        // 666, atmosphere 333) give them a fixed order when transparent objects are sorted;
        // transparency -1 keeps the Earth itself opaque.
        this.earth.setSortOffset(999);
        this.earth.setTransparency(-1);
        if (this.settings.clouds_enabled) {
            this.clouds = new Object3D(this.earth, true);
            // Slightly larger than the Earth so the cloud shell sits just above the surface.
            this.clouds.scale(1.0002f);
            this.clouds.setAdditionalColor(new RGBColor(this.settings.shader_color_R, this.settings.shader_color_G, this.settings.shader_color_B));
            this.clouds.setTransparency(9);
            this.clouds.setSortOffset(666);
        } else {
            this.clouds = Object3D.createDummyObj();
        }
        if (this.settings.atmosphere_enabled) {
            this.atmosphere = new Object3D(this.earth, true);
            this.atmosphere.scale(1.05f);
            // Only a starting value: onDrawFrame overwrites the atmosphere's scale every frame
            // with touchHandler.atmosphereScaling. Center and origin are copied from the Earth so
            // scaling happens about the same point.
            this.atmosphere.setScale(13.333333f);
            this.atmosphere.setSortOffset(333);
            this.atmosphere.setCenter(this.earth.getCenter());
            this.atmosphere.setOrigin(this.earth.getOrigin());
            this.atmosphere.setTransparency(9);
            this.atmosphere.setAdditionalColor(new RGBColor(this.settings.shader_color_R, this.settings.shader_color_G, this.settings.shader_color_B));
        } else {
            this.atmosphere = Object3D.createDummyObj();
        }
        if (this.settings.clouds_enabled) {
            // The visualizer uniform is seeded with 1.0 because onDrawFrame updates it only when a
            // visualizer listener exists; without one it keeps this value for the whole session.
            final GLSLShader cloudsShader = new GLSLShader(EarthifyLoader.getStringFromFile(context, R.raw.shader_light_vertex_clouds), EarthifyLoader.getStringFromFile(context, R.raw.shader_light_fragment_clouds));
            cloudsShader.setUniform(CustomOnDataCaptureListener.SHADER_VISUALIZER_SCALAR, 1.0f);
            cloudsShader.setUniform(TouchMotionDetector.SHADER_CLOUDS_TRANSPARENCY_SCALAR, 1.0f);
            this.clouds.setShader(cloudsShader);
        }
        if (this.settings.atmosphere_enabled) {
            final GLSLShader atmosphereShader = new GLSLShader(EarthifyLoader.getStringFromFile(context, R.raw.shader_light_vertex_atmosphere), EarthifyLoader.getStringFromFile(context, R.raw.shader_light_fragment_atmosphere));
            atmosphereShader.setUniform(CustomOnDataCaptureListener.SHADER_VISUALIZER_SCALAR, 1.0f);
            atmosphereShader.setUniform(TouchMotionDetector.SHADER_CLOUDS_TRANSPARENCY_SCALAR, 1.0f);
            this.atmosphere.setShader(atmosphereShader);
        }
        if (this.settings.moon_enabled) {
            final GLSLShader moonShader = new GLSLShader(EarthifyLoader.getStringFromFile(context, R.raw.shader_light_vertex_moon), EarthifyLoader.getStringFromFile(context, R.raw.shader_light_fragment_moon));
            moonShader.setUniform(CustomOnDataCaptureListener.SHADER_VISUALIZER_SCALAR, 1.0f);
            this.moon.setShader(moonShader);
        }
        if (this.settings.sun_enabled) {
            final GLSLShader sunShader = new GLSLShader(EarthifyLoader.getStringFromFile(context, R.raw.shader_light_vertex_sun), EarthifyLoader.getStringFromFile(context, R.raw.shader_light_fragment_sun));
            this.sun.setShader(sunShader);
        }
        if (this.settings.background_3D_enabled) {
            final GLSLShader backgroundShader = new GLSLShader(EarthifyLoader.getStringFromFile(context, R.raw.shader_light_vertex_background), EarthifyLoader.getStringFromFile(context, R.raw.shader_light_fragment_background));
            this.background.setShader(backgroundShader);
        }
        // Java renders the boolean as "true" or "false", which are also GLSL literals, so the flag
        // becomes a compile-time constant prepended to both the vertex and fragment sources.
        String citylightsBoolean = "const bool citylights = " + this.settings.citylights_enabled + ";\n";
        final GLSLShader earthShader = new GLSLShader(citylightsBoolean + EarthifyLoader.getStringFromFile(context, R.raw.shader_light_vertex_earth), citylightsBoolean + EarthifyLoader.getStringFromFile(context, R.raw.shader_light_fragment_earth));
        earthShader.setUniform(CustomOnDataCaptureListener.SHADER_VISUALIZER_SCALAR, 1.0f);
        this.earth.setShader(earthShader);
        float timeMultiplier = 1.0f;
        // Index 0 gives 0.5, 2 gives 5, 3 gives 10, 4 gives 50, 5 gives 100 and any other value 1.
        // The initial 1.0f is always overwritten.
        switch (this.settings.time_multiplier) {
            case 0:
                timeMultiplier = 0.5f;
                break;
            default:
                timeMultiplier = 1.0f;
                break;
            case 2:
                timeMultiplier = 5.0f;
                break;
            case 3:
                timeMultiplier = 10.0f;
                break;
            case 4:
                timeMultiplier = 50.0f;
                break;
            case 5:
                timeMultiplier = 100.0f;
                break;
        }
        // Physics 1 multiplies by 3333.33, physics 2 by 9999.99, anything else by 1. Example:
        // physics 1 with multiplier 5 gives timeStep 16666.65. Only physics 0 gets the pause
        // catch-up in onSurfaceChanged.
        switch (this.settings.physics) {
            default:
                this.timeStep = 1.0f * timeMultiplier;
                break;
            case 1:
                this.timeStep = 3333.33f * timeMultiplier;
                break;
            case 2:
                this.timeStep = 9999.99f * timeMultiplier;
                break;
        }
        // The normalized direction is scaled to the sun distance: option 0 gives 14974.763, option
        // 1 gives 44924.29, anything else DISTANCE_SUN_EARTH.
        final SimpleVector earthInclination = new SimpleVector(0.0f, 0.0f, 1.0f);
        earthInclination.rotateZ(0.12487832f);
        earthInclination.normalize();
        switch (this.settings.sun_distance) {
            case 0:
                earthInclination.scalarMul(14974.763f);
                break;
            default:
                earthInclination.scalarMul(Constants.DISTANCE_SUN_EARTH);
                break;
            case 1:
                earthInclination.scalarMul(44924.29f);
                break;
        }
        // After the translation, the negated vector points from the dummy back to the world
        // origin, so setting it as the rotation pivot makes later Y-axis rotations swing the dummy
        // around the origin at that radius.
        this.earthOrbitDummy.translate(earthInclination);
        earthInclination.scalarMul(-1.0f);
        this.earthOrbitDummy.setRotationPivot(earthInclination);
        // Same construction for the Moon: option 0 gives 38.478783, option 1 gives 115.43634,
        // anything else DISTANCE_EARTH_MOON.
        final SimpleVector moonInclination = new SimpleVector(0.0f, 0.0f, 1.0f);
        moonInclination.rotateZ(0.08979719f);
        moonInclination.normalize();
        switch (this.settings.moon_distance) {
            case 0:
                moonInclination.scalarMul(38.478783f);
                break;
            default:
                moonInclination.scalarMul(Constants.DISTANCE_EARTH_MOON);
                break;
            case 1:
                moonInclination.scalarMul(115.43634f);
                break;
        }
        this.moonOrbitDummy.translate(moonInclination);
        moonInclination.scalarMul(-1.0f);
        this.moonOrbitDummy.setRotationPivot(moonInclination);
        // Fixed tilts applied once, before any spin. Earth, clouds and atmosphere get the same
        // tilt so their surfaces stay aligned.
        this.earth.rotateZ(-0.40840703f);
        this.clouds.rotateZ(-0.40840703f);
        this.atmosphere.rotateZ(-0.40840703f);
        this.moon.rotateZ(-0.11671017f);
        this.sun.rotateZ(-0.12653638f);
        // Each body starts at an angle proportional to the seconds elapsed since its reference
        // instant, computed in UTC so the device time zone does not shift it. Example: 1000
        // seconds after the reference, the Earth spins 1000 × 7.2722054E-5 ≈ 0.0727 rad and the
        // Moon's orbit dummy turns 1000 × 2.6616667E-6 ≈ 0.00266 rad.
        final TimeZone utc = TimeZone.getTimeZone("UTC");
        final Calendar earthOrbitInit = Calendar.getInstance(utc);
        earthOrbitInit.set(2015, 10, 3, 0, 0, 0);
        final Calendar moonOrbitInit = Calendar.getInstance(utc);
        moonOrbitInit.set(2015, 9, 12, 0, 0, 0);
        final Calendar earthRotationInit = Calendar.getInstance(utc);
        earthRotationInit.set(2015, 10, 20, 9, 3, 0);
        final Calendar now = Calendar.getInstance(utc);
        final float orbitEarthTimeDif = (now.getTimeInMillis() - earthOrbitInit.getTimeInMillis()) / 1000.0f;
        final float orbitMoonTimeDif = (now.getTimeInMillis() - moonOrbitInit.getTimeInMillis()) / 1000.0f;
        final float rotationEarthTimeDif = (now.getTimeInMillis() - earthRotationInit.getTimeInMillis()) / 1000.0f;
        final float orbitEarthDiff = 1.9909886E-7f * orbitEarthTimeDif;
        final float orbitMoonDiff = 2.6616667E-6f * orbitMoonTimeDif;
        final float rotationEarthDiff = 7.2722054E-5f * rotationEarthTimeDif;
        this.earthOrbitDummy.rotateAxis(this.earthOrbitDummy.getYAxis(), orbitEarthDiff);
        this.moonOrbitDummy.rotateAxis(this.moonOrbitDummy.getYAxis(), orbitMoonDiff);
        // The axis vector is read once and reused for all three shells, so Earth, atmosphere and
        // clouds turn about the same axis by the same angle.
        final SimpleVector yAxis = this.earth.getYAxis();
        this.earth.rotateAxis(yAxis, rotationEarthDiff);
        this.atmosphere.rotateAxis(yAxis, rotationEarthDiff);
        this.clouds.rotateAxis(yAxis, rotationEarthDiff);
    }

    /**
     * Forwards the event only; the detector's fields are read and partly decayed by onDrawFrame.
     */
    public void onTouchEvent(final MotionEvent motionEvent) {
        this.touchHandler.update(motionEvent);
    }

    /**
     * Left empty: the FrameBuffer and texture loading need the surface size, so all GL setup
     * happens in onSurfaceChanged.
     */
    public void onSurfaceCreated(final GL10 gl10, final EGLConfig eglConfig) {
    }

    public void onSurfaceChanged(final GL10 gl, final int newWidth, final int newHeight) {
        // Compacting first means the logged figures reflect memory after a collection.
        MemoryHelper.compact();
        System.out.println("Memory (bytes) used by app: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + "/" + Runtime.getRuntime().maxMemory());
        System.out.println("Memory (bytes) used by jPCT: " + this.textureManager.getMemoryUsage());
        // A non-null buffer means loading already ran once, so this branch only adapts the buffer
        // and resumes input and motion; the else branch is the one-time initialization.
        if (this.frameBuffer != null) {
            if (this.frameBuffer.getWidth() != newWidth || this.frameBuffer.getHeight() != newHeight || !this.supportsGl2) {
                if (!this.supportsGl2) {
                    this.frameBuffer.dispose();
                    this.frameBuffer = new FrameBuffer(gl, newWidth, newHeight);
                } else {
                    this.frameBuffer.resize(newWidth, newHeight);
                }
            }
            // pauseRelease disables the visualizer and stops the sensors, so both are restarted
            // here on every later surface change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && this.visualizer != null) {
                try {
                    this.visualizer.setEnabled(true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            this.sensorHandler.start();
            // With real-time physics, the orbits and the Earth's spin are advanced by the real
            // seconds since the FPS counter's lastTime, so the scene catches up with the time that
            // passed while paused. Example: a 60-second pause adds 60 × 7.2722054E-5 ≈ 0.00436 rad
            // of spin. The moon's and sun's own spins are not caught up.
            if (this.settings.physics == 0) {
                final long currentTimeMillis = System.currentTimeMillis();
                final float secondsAway = (currentTimeMillis - this.fpsCounter.lastTime) / 1000.0f;
                this.earthOrbitDummy.rotateAxis(this.earthOrbitDummy.getYAxis(), 1.9909886E-7f * secondsAway);
                this.moonOrbitDummy.rotateAxis(this.moonOrbitDummy.getYAxis(), 2.6616667E-6f * secondsAway);
                final float rotationEarthDiff = 7.2722054E-5f * secondsAway;
                final SimpleVector yAxis = this.earth.getYAxis();
                this.earth.rotateAxis(yAxis, rotationEarthDiff);
                this.atmosphere.rotateAxis(yAxis, rotationEarthDiff);
                this.clouds.rotateAxis(yAxis, rotationEarthDiff);
            }
            // Reset after lastTime has been read above; resetting first would lose the pause
            // length.
            this.fpsCounter.init();
        } else {
            if (!this.supportsGl2) {
                this.frameBuffer = new FrameBuffer(gl, newWidth, newHeight);
            } else {
                this.frameBuffer = new FrameBuffer(newWidth, newHeight);
            }
            this.world.setAmbientLight(33, 33, 33);
            // The Earth's orbit point is a dummy center that onDrawFrame tracks, so aiming at it
            // once sets the initial view direction.
            this.camera.lookAt(this.earthOrbitDummy.getTransformedCenter());
            this.sensorHandler.start();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && this.visualizer != null) {
                try {
                    this.visualizer.setEnabled(true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            this.fpsCounter.init();
            // The load queue is filled before the worker starts, so it begins with a complete,
            // ordered list of steps.
            this.initializeRendering();
            this.workerThread.start();
        }
    }

    /**
     * Queues pairs of steps: a worker-thread Runnable decodes one texture and registers it under
     * its name plus rendererID, then a GL-thread Runnable fetches that same name, blits it over
     * the whole frame buffer and compacts memory. Twelve textures in three groups of four are
     * loaded this way, then a worker step assembles the texture groups, lens flare and world
     * objects, and a last GL step builds and compiles them. Each GL step needs its texture
     * registered beforehand, and the assembly step needs all twelve.
     */
    private void initializeRendering() {
        // Copied into a final local so the anonymous Runnables can capture it.
        final boolean squaredTex = this.settings.squared_textures_enabled;

        this.workerThread.add(new Runnable() {
            public void run() {
                // The quality setting plus 2 is passed as the size argument to decodeBitmapSize;
                // for example quality 1 passes 3.
                final int addValueToTextureDimension = LiveWallpaperRenderer.this.settings.earth_texture_quality + 2;
                final Texture texture = new Texture(EarthifyLoader.decodeBitmapSize(squaredTex, LiveWallpaperRenderer.this.context.getResources(), R.drawable.texture0_0, addValueToTextureDimension), true);
                EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "tex0_0" + LiveWallpaperRenderer.this.rendererID, texture, LiveWallpaperRenderer.this.settings, false);
            }
        }, ThreadMode.WORKER_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final Texture texture = LiveWallpaperRenderer.this.textureManager.getTexture("tex0_0" + LiveWallpaperRenderer.this.rendererID);
                // Runs from glThreadRunnables inside onDrawFrame, so the blit happens on the GL
                // thread; the texture is stretched to the frame buffer's current width and height.
                LiveWallpaperRenderer.this.frameBuffer.blit(texture, 0, texture.getHeight(), 0, 0, texture.getWidth(), texture.getHeight(), LiveWallpaperRenderer.this.frameBuffer.getWidth(), LiveWallpaperRenderer.this.frameBuffer.getHeight(), -1, false);
                MemoryHelper.compact();
            }
        }, ThreadMode.GL_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final int addValueToTextureDimension = LiveWallpaperRenderer.this.settings.earth_texture_quality + 2;
                final Texture texture = new Texture(EarthifyLoader.decodeBitmapSize(squaredTex, LiveWallpaperRenderer.this.context.getResources(), R.drawable.texture0_1, addValueToTextureDimension), true);
                EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "tex0_1" + LiveWallpaperRenderer.this.rendererID, texture, LiveWallpaperRenderer.this.settings, false);
            }
        }, ThreadMode.WORKER_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final Texture texture = LiveWallpaperRenderer.this.textureManager.getTexture("tex0_1" + LiveWallpaperRenderer.this.rendererID);
                LiveWallpaperRenderer.this.frameBuffer.blit(texture, 0, texture.getHeight(), 0, 0, texture.getWidth(), texture.getHeight(), LiveWallpaperRenderer.this.frameBuffer.getWidth(), LiveWallpaperRenderer.this.frameBuffer.getHeight(), -1, false);
                MemoryHelper.compact();
            }
        }, ThreadMode.GL_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final int addValueToTextureDimension = LiveWallpaperRenderer.this.settings.earth_texture_quality + 2;
                final Texture texture = new Texture(EarthifyLoader.decodeBitmapSize(squaredTex, LiveWallpaperRenderer.this.context.getResources(), R.drawable.texture0_2, addValueToTextureDimension), true);
                EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "tex0_2" + LiveWallpaperRenderer.this.rendererID, texture, LiveWallpaperRenderer.this.settings, false);
            }
        }, ThreadMode.WORKER_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final Texture texture = LiveWallpaperRenderer.this.textureManager.getTexture("tex0_2" + LiveWallpaperRenderer.this.rendererID);
                LiveWallpaperRenderer.this.frameBuffer.blit(texture, 0, texture.getHeight(), 0, 0, texture.getWidth(), texture.getHeight(), LiveWallpaperRenderer.this.frameBuffer.getWidth(), LiveWallpaperRenderer.this.frameBuffer.getHeight(), -1, false);
                MemoryHelper.compact();
            }
        }, ThreadMode.GL_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final int addValueToTextureDimension = LiveWallpaperRenderer.this.settings.earth_texture_quality + 2;
                final Texture texture = new Texture(EarthifyLoader.decodeBitmapSize(squaredTex, LiveWallpaperRenderer.this.context.getResources(), R.drawable.texture0_3, addValueToTextureDimension), true);
                EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "tex0_3" + LiveWallpaperRenderer.this.rendererID, texture, LiveWallpaperRenderer.this.settings, false);
            }
        }, ThreadMode.WORKER_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final Texture texture = LiveWallpaperRenderer.this.textureManager.getTexture("tex0_3" + LiveWallpaperRenderer.this.rendererID);
                LiveWallpaperRenderer.this.frameBuffer.blit(texture, 0, texture.getHeight(), 0, 0, texture.getWidth(), texture.getHeight(), LiveWallpaperRenderer.this.frameBuffer.getWidth(), LiveWallpaperRenderer.this.frameBuffer.getHeight(), -1, false);
                MemoryHelper.compact();
            }
        }, ThreadMode.GL_THREAD, true);
        // Second group, tex1_*, later shared by the clouds and the sun.
        this.workerThread.add(new Runnable() {
            public void run() {
                final int addValueToTextureDimension = LiveWallpaperRenderer.this.settings.earth_texture_quality + 2;
                final Texture texture = new Texture(EarthifyLoader.decodeBitmapSize(squaredTex, LiveWallpaperRenderer.this.context.getResources(), R.drawable.texture1_0, addValueToTextureDimension), true);
                EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "tex1_0" + LiveWallpaperRenderer.this.rendererID, texture, LiveWallpaperRenderer.this.settings, false);
            }
        }, ThreadMode.WORKER_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final Texture texture = LiveWallpaperRenderer.this.textureManager.getTexture("tex1_0" + LiveWallpaperRenderer.this.rendererID);
                LiveWallpaperRenderer.this.frameBuffer.blit(texture, 0, texture.getHeight(), 0, 0, texture.getWidth(), texture.getHeight(), LiveWallpaperRenderer.this.frameBuffer.getWidth(), LiveWallpaperRenderer.this.frameBuffer.getHeight(), -1, false);
                MemoryHelper.compact();
            }
        }, ThreadMode.GL_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final int addValueToTextureDimension = LiveWallpaperRenderer.this.settings.earth_texture_quality + 2;
                final Texture texture = new Texture(EarthifyLoader.decodeBitmapSize(squaredTex, LiveWallpaperRenderer.this.context.getResources(), R.drawable.texture1_1, addValueToTextureDimension), true);
                EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "tex1_1" + LiveWallpaperRenderer.this.rendererID, texture, LiveWallpaperRenderer.this.settings, false);
            }
        }, ThreadMode.WORKER_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final Texture texture = LiveWallpaperRenderer.this.textureManager.getTexture("tex1_1" + LiveWallpaperRenderer.this.rendererID);
                LiveWallpaperRenderer.this.frameBuffer.blit(texture, 0, texture.getHeight(), 0, 0, texture.getWidth(), texture.getHeight(), LiveWallpaperRenderer.this.frameBuffer.getWidth(), LiveWallpaperRenderer.this.frameBuffer.getHeight(), -1, false);
                MemoryHelper.compact();
            }
        }, ThreadMode.GL_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final int addValueToTextureDimension = LiveWallpaperRenderer.this.settings.earth_texture_quality + 2;
                final Texture texture = new Texture(EarthifyLoader.decodeBitmapSize(squaredTex, LiveWallpaperRenderer.this.context.getResources(), R.drawable.texture1_2, addValueToTextureDimension), true);
                EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "tex1_2" + LiveWallpaperRenderer.this.rendererID, texture, LiveWallpaperRenderer.this.settings, false);
            }
        }, ThreadMode.WORKER_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final Texture texture = LiveWallpaperRenderer.this.textureManager.getTexture("tex1_2" + LiveWallpaperRenderer.this.rendererID);
                LiveWallpaperRenderer.this.frameBuffer.blit(texture, 0, texture.getHeight(), 0, 0, texture.getWidth(), texture.getHeight(), LiveWallpaperRenderer.this.frameBuffer.getWidth(), LiveWallpaperRenderer.this.frameBuffer.getHeight(), -1, false);
                MemoryHelper.compact();
            }
        }, ThreadMode.GL_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final int addValueToTextureDimension = LiveWallpaperRenderer.this.settings.earth_texture_quality + 2;
                final Texture texture = new Texture(EarthifyLoader.decodeBitmapSize(squaredTex, LiveWallpaperRenderer.this.context.getResources(), R.drawable.texture1_3, addValueToTextureDimension), true);
                EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "tex1_3" + LiveWallpaperRenderer.this.rendererID, texture, LiveWallpaperRenderer.this.settings, false);
            }
        }, ThreadMode.WORKER_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final Texture texture = LiveWallpaperRenderer.this.textureManager.getTexture("tex1_3" + LiveWallpaperRenderer.this.rendererID);
                LiveWallpaperRenderer.this.frameBuffer.blit(texture, 0, texture.getHeight(), 0, 0, texture.getWidth(), texture.getHeight(), LiveWallpaperRenderer.this.frameBuffer.getWidth(), LiveWallpaperRenderer.this.frameBuffer.getHeight(), -1, false);
                MemoryHelper.compact();
            }
        }, ThreadMode.GL_THREAD, true);
        // Third group, tex2_*, later shared by the background and the Moon; tex2_0 also becomes
        // the flat background image.
        this.workerThread.add(new Runnable() {
            public void run() {
                final int addValueToTextureDimension = LiveWallpaperRenderer.this.settings.earth_texture_quality + 2;
                final Texture texture = new Texture(EarthifyLoader.decodeBitmapSize(squaredTex, LiveWallpaperRenderer.this.context.getResources(), R.drawable.texture2_0, addValueToTextureDimension), true);
                EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "tex2_0" + LiveWallpaperRenderer.this.rendererID, texture, LiveWallpaperRenderer.this.settings, false);
            }
        }, ThreadMode.WORKER_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final Texture texture = LiveWallpaperRenderer.this.textureManager.getTexture("tex2_0" + LiveWallpaperRenderer.this.rendererID);
                LiveWallpaperRenderer.this.frameBuffer.blit(texture, 0, texture.getHeight(), 0, 0, texture.getWidth(), texture.getHeight(), LiveWallpaperRenderer.this.frameBuffer.getWidth(), LiveWallpaperRenderer.this.frameBuffer.getHeight(), -1, false);
                MemoryHelper.compact();
            }
        }, ThreadMode.GL_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final int addValueToTextureDimension = LiveWallpaperRenderer.this.settings.earth_texture_quality + 2;
                final Texture texture = new Texture(EarthifyLoader.decodeBitmapSize(squaredTex, LiveWallpaperRenderer.this.context.getResources(), R.drawable.texture2_1, addValueToTextureDimension), true);
                EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "tex2_1" + LiveWallpaperRenderer.this.rendererID, texture, LiveWallpaperRenderer.this.settings, false);
            }
        }, ThreadMode.WORKER_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final Texture texture = LiveWallpaperRenderer.this.textureManager.getTexture("tex2_1" + LiveWallpaperRenderer.this.rendererID);
                LiveWallpaperRenderer.this.frameBuffer.blit(texture, 0, texture.getHeight(), 0, 0, texture.getWidth(), texture.getHeight(), LiveWallpaperRenderer.this.frameBuffer.getWidth(), LiveWallpaperRenderer.this.frameBuffer.getHeight(), -1, false);
                MemoryHelper.compact();
            }
        }, ThreadMode.GL_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final int addValueToTextureDimension = LiveWallpaperRenderer.this.settings.earth_texture_quality + 2;
                final Texture texture = new Texture(EarthifyLoader.decodeBitmapSize(squaredTex, LiveWallpaperRenderer.this.context.getResources(), R.drawable.texture2_2, addValueToTextureDimension), true);
                EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "tex2_2" + LiveWallpaperRenderer.this.rendererID, texture, LiveWallpaperRenderer.this.settings, false);
            }
        }, ThreadMode.WORKER_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final Texture texture = LiveWallpaperRenderer.this.textureManager.getTexture("tex2_2" + LiveWallpaperRenderer.this.rendererID);
                LiveWallpaperRenderer.this.frameBuffer.blit(texture, 0, texture.getHeight(), 0, 0, texture.getWidth(), texture.getHeight(), LiveWallpaperRenderer.this.frameBuffer.getWidth(), LiveWallpaperRenderer.this.frameBuffer.getHeight(), -1, false);
                MemoryHelper.compact();
            }
        }, ThreadMode.GL_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final int addValueToTextureDimension = LiveWallpaperRenderer.this.settings.earth_texture_quality + 2;
                final Texture texture = new Texture(EarthifyLoader.decodeBitmapSize(squaredTex, LiveWallpaperRenderer.this.context.getResources(), R.drawable.texture2_3, addValueToTextureDimension), true);
                EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "tex2_3" + LiveWallpaperRenderer.this.rendererID, texture, LiveWallpaperRenderer.this.settings, false);
            }
        }, ThreadMode.WORKER_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                final Texture texture = LiveWallpaperRenderer.this.textureManager.getTexture("tex2_3" + LiveWallpaperRenderer.this.rendererID);
                LiveWallpaperRenderer.this.frameBuffer.blit(texture, 0, texture.getHeight(), 0, 0, texture.getWidth(), texture.getHeight(), LiveWallpaperRenderer.this.frameBuffer.getWidth(), LiveWallpaperRenderer.this.frameBuffer.getHeight(), -1, false);
                MemoryHelper.compact();
            }
        }, ThreadMode.GL_THREAD, true);
        this.workerThread.add(new Runnable() {
            public void run() {
                // Each group is one base texture plus three added layers, four in all, matching
                // Config.maxTextureLayers = 4 set in the constructor.
                final TextureInfo earthTextureInfo = new TextureInfo(LiveWallpaperRenderer.this.textureManager.getTextureID("tex0_0" + LiveWallpaperRenderer.this.rendererID));
                earthTextureInfo.add(LiveWallpaperRenderer.this.textureManager.getTextureID("tex0_1" + LiveWallpaperRenderer.this.rendererID), 2);
                earthTextureInfo.add(LiveWallpaperRenderer.this.textureManager.getTextureID("tex0_2" + LiveWallpaperRenderer.this.rendererID), 2);
                earthTextureInfo.add(LiveWallpaperRenderer.this.textureManager.getTextureID("tex0_3" + LiveWallpaperRenderer.this.rendererID), 2);
                final TextureInfo cloudsAndSunTextureInfo = new TextureInfo(LiveWallpaperRenderer.this.textureManager.getTextureID("tex1_0" + LiveWallpaperRenderer.this.rendererID));
                cloudsAndSunTextureInfo.add(LiveWallpaperRenderer.this.textureManager.getTextureID("tex1_1" + LiveWallpaperRenderer.this.rendererID), 2);
                cloudsAndSunTextureInfo.add(LiveWallpaperRenderer.this.textureManager.getTextureID("tex1_2" + LiveWallpaperRenderer.this.rendererID), 2);
                cloudsAndSunTextureInfo.add(LiveWallpaperRenderer.this.textureManager.getTextureID("tex1_3" + LiveWallpaperRenderer.this.rendererID), 2);
                final TextureInfo backgroundAndMoonTextureInfo = new TextureInfo(LiveWallpaperRenderer.this.textureManager.getTextureID("tex2_0" + LiveWallpaperRenderer.this.rendererID));
                backgroundAndMoonTextureInfo.add(LiveWallpaperRenderer.this.textureManager.getTextureID("tex2_1" + LiveWallpaperRenderer.this.rendererID), 2);
                backgroundAndMoonTextureInfo.add(LiveWallpaperRenderer.this.textureManager.getTextureID("tex2_2" + LiveWallpaperRenderer.this.rendererID), 2);
                backgroundAndMoonTextureInfo.add(LiveWallpaperRenderer.this.textureManager.getTextureID("tex2_3" + LiveWallpaperRenderer.this.rendererID), 2);
                // Flare textures are loaded only when the flare object exists, so disabling it
                // also skips these four loads.
                if (LiveWallpaperRenderer.this.lensFlare != null) {
                    final Texture lens1 = new Texture(LiveWallpaperRenderer.this.context.getResources().openRawResource(R.drawable.lens1));
                    EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "lens1" + LiveWallpaperRenderer.this.rendererID, lens1, LiveWallpaperRenderer.this.settings, false);
                    final Texture lens2 = new Texture(LiveWallpaperRenderer.this.context.getResources().openRawResource(R.drawable.lens2));
                    EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "lens2" + LiveWallpaperRenderer.this.rendererID, lens2, LiveWallpaperRenderer.this.settings, false);
                    final Texture lens3 = new Texture(LiveWallpaperRenderer.this.context.getResources().openRawResource(R.drawable.lens3));
                    EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "lens3" + LiveWallpaperRenderer.this.rendererID, lens3, LiveWallpaperRenderer.this.settings, false);
                    final Texture lens4 = new Texture(LiveWallpaperRenderer.this.context.getResources().openRawResource(R.drawable.lens4));
                    EarthifyLoader.addTexture(LiveWallpaperRenderer.this.textureManager, "lens4" + LiveWallpaperRenderer.this.rendererID, lens4, LiveWallpaperRenderer.this.settings, false);
                    LiveWallpaperRenderer.this.lensFlare.initializeLensFlare("lens1" + LiveWallpaperRenderer.this.rendererID, "lens2" + LiveWallpaperRenderer.this.rendererID, "lens4" + LiveWallpaperRenderer.this.rendererID, "lens4" + LiveWallpaperRenderer.this.rendererID, "lens3" + LiveWallpaperRenderer.this.rendererID);
                }
                // The Earth is always added; every other body is added only when its setting is
                // on, except the background, which is added even as an empty dummy.
                LiveWallpaperRenderer.this.earth.setTexture(earthTextureInfo);
                LiveWallpaperRenderer.this.world.addObject(LiveWallpaperRenderer.this.earth);
                if (LiveWallpaperRenderer.this.settings.background_3D_enabled) {
                    LiveWallpaperRenderer.this.background.setTexture(backgroundAndMoonTextureInfo);
                } else {
                    // The flat background that onDrawFrame blits is the sky group's base layer.
                    LiveWallpaperRenderer.this.textureManager.addTexture("bg" + LiveWallpaperRenderer.this.rendererID, LiveWallpaperRenderer.this.textureManager.getTexture("tex2_0" + LiveWallpaperRenderer.this.rendererID));
                }
                LiveWallpaperRenderer.this.world.addObject(LiveWallpaperRenderer.this.background);
                if (LiveWallpaperRenderer.this.settings.atmosphere_enabled) {
                    LiveWallpaperRenderer.this.world.addObject(LiveWallpaperRenderer.this.atmosphere);
                }
                if (LiveWallpaperRenderer.this.settings.clouds_enabled) {
                    LiveWallpaperRenderer.this.clouds.setTexture(cloudsAndSunTextureInfo);
                    LiveWallpaperRenderer.this.world.addObject(LiveWallpaperRenderer.this.clouds);
                }
                if (LiveWallpaperRenderer.this.settings.sun_enabled) {
                    LiveWallpaperRenderer.this.sun.setTexture(cloudsAndSunTextureInfo);
                    LiveWallpaperRenderer.this.world.addObject(LiveWallpaperRenderer.this.sun);
                }
                if (LiveWallpaperRenderer.this.settings.moon_enabled) {
                    LiveWallpaperRenderer.this.moon.setTexture(backgroundAndMoonTextureInfo);
                    LiveWallpaperRenderer.this.world.addObject(LiveWallpaperRenderer.this.moon);
                }
            }
        }, ThreadMode.WORKER_THREAD, true);
        // Must run after the assembly step has added every object, because only objects already in
        // the world get built and compiled; it is the last queued step.
        this.workerThread.add(new Runnable() {
            public void run() {
                LiveWallpaperRenderer.this.world.buildAllObjects();
                LiveWallpaperRenderer.this.world.compileAllObjects();
                MemoryHelper.compact();
            }
        }, ThreadMode.GL_THREAD, true);
    }

    /**
     * Per-frame work first runs pending GL work, then updates the camera and all motion, then
     * draws either the loading screen or the scene.
     */
    public void onDrawFrame(final GL10 gl10) {
        // The returned FPS divides every per-frame step below, so motion speed tracks real time
        // rather than frame count.
        final float fps = this.fpsCounter.getFPS(this.maxFps, FPSCounter.MODE_LIMIT_FPS);
        // While workerBlocked is set, only one queued GL Runnable runs per frame, spreading the
        // texture blits over several frames of the loading screen; otherwise the whole queue is
        // emptied in this frame.
        if (this.glThreadRunnables.size() != 0) {
            if (!this.workerThread.workerBlocked) {
                while (this.glThreadRunnables.size() != 0) {
                    this.glThreadRunnables.remove(0).run();
                }
            } else {
                this.glThreadRunnables.remove(0).run();
            }
        }
        // Example: speed 1 at 30 fps gives 0.18 / 30 = 0.006 rad per frame, about 0.18 rad per
        // second at any frame rate.
        final float autorotation = this.settings.autorotation_speed * (0.18f / fps);
        int direction;
        if (this.settings.autorotation_direction) {
            direction = 1;
        } else {
            direction = -1;
        }
        this.camera.rotateY(direction * autorotation);
        // The stored touch rotation is multiplied by 0.9 and the decayed value applied, so a flick
        // fades geometrically: 0.1, 0.09, 0.081 and so on.
        this.camera.rotateY(this.touchHandler.cameraTouchRotatorX *= 0.9f);
        this.camera.rotateX(this.touchHandler.cameraTouchRotatorY *= 0.9f);
        // Sensor deltas are applied once and then zeroed, so each reported change turns the camera
        // only one time.
        this.camera.rotateX(this.sensorHandler.X);
        this.sensorHandler.X = 0.0f;
        this.camera.rotateY(this.sensorHandler.Y);
        this.sensorHandler.Y = 0.0f;
        this.camera.rotateZ(this.sensorHandler.Z);
        this.sensorHandler.Z = 0.0f;
        // Example: timeStep 1 at 30 fps gives 2π / 30 ≈ 0.2094 per frame, which each body then
        // divides by its own period constant.
        final float radialTimeDifference = Constants.twoPI * this.timeStep / fps;
        final float earthRotationAngle = radialTimeDifference / Constants.ROTATION_TIME_EARTH;
        final SimpleVector yAxis = this.earth.getYAxis();
        this.earth.rotateAxis(yAxis, earthRotationAngle);
        this.atmosphere.rotateAxis(yAxis, earthRotationAngle);
        this.clouds.rotateAxis(yAxis, earthRotationAngle);
        this.moon.rotateAxis(this.moon.getYAxis(), radialTimeDifference / Constants.ROTATION_TIME_MOON);
        this.sun.rotateAxis(this.sun.getYAxis(), radialTimeDifference / Constants.ROTATION_TIME_SUN);
        this.earthOrbitDummy.rotateAxis(this.earthOrbitDummy.getYAxis(), radialTimeDifference / Constants.ORBIT_TIME_EARTH);
        this.moonOrbitDummy.rotateAxis(this.moonOrbitDummy.getYAxis(), radialTimeDifference / Constants.ORBIT_TIME_MOON);
        final SimpleVector transformedCenter = this.earthOrbitDummy.getTransformedCenter();
        // The camera is reset to the Earth's orbit point every frame and then moved by 21 × scale,
        // so pinch scale 1.5 gives a distance of 31.5.
        this.camera.setPosition(transformedCenter);
        final float scale = this.touchHandler.scale;
        final float cameraDistance = 21.0f * scale;
        this.camera.moveCamera(2, cameraDistance);
        // Translating by the difference places the Earth's center exactly on the orbit point
        // without accumulating error; clouds and atmosphere copy its translation matrix instead of
        // keeping their own.
        this.earth.translate(transformedCenter.calcSub(this.earth.getTransformedCenter()));
        final Matrix translationMatrix = this.earth.getTranslationMatrix();
        this.clouds.setTranslationMatrix(translationMatrix);
        this.atmosphere.setTranslationMatrix(translationMatrix);
        // Moon target = Moon orbit offset + Earth position; subtracting the Moon's current center
        // gives the translation needed to land there.
        this.moon.translate(this.moonOrbitDummy.getTransformedCenter().calcAdd(transformedCenter).calcSub(this.moon.getTransformedCenter()));
        if (this.visualizerListener != null) {
            float visualizerScalar;
            // Example with default size D = 2.25 and lastScalar 4.5: ((4.5 − 2.25) / 4.5)^0.27333
            // ≈ 0.827, burst scale 0.333 × 2.25 + 1.5 × 2.25 × 0.827 ≈ 3.54 and burst transparency
            // (int)(12 × 2.25 × 0.827) = 22. When lastScalar equals D, the scalar is 1, the burst
            // scale is D and the transparency is 12 × D.
            if (this.visualizerListener.lastScalar == this.visualizerListener.LENS_FLARE_DEFAULT_SIZE) {
                visualizerScalar = 1.0f;
            } else {
                visualizerScalar = (float)Math.pow((this.visualizerListener.lastScalar - this.visualizerListener.LENS_FLARE_DEFAULT_SIZE) / this.visualizerListener.lastScalar, 0.27333f);
            }
            this.lensFlare.setBurstScale((visualizerScalar == 1.0f) ? this.visualizerListener.LENS_FLARE_DEFAULT_SIZE : (0.333f * this.visualizerListener.LENS_FLARE_DEFAULT_SIZE + 1.5f * this.visualizerListener.LENS_FLARE_DEFAULT_SIZE * visualizerScalar));
            this.lensFlare.setBurstTransparency((int)(12.0f * (this.visualizerListener.LENS_FLARE_DEFAULT_SIZE * visualizerScalar)));
            if (this.settings.atmosphere_enabled) {
                this.atmosphere.getShader().setUniform(CustomOnDataCaptureListener.SHADER_VISUALIZER_SCALAR, visualizerScalar);
            }
            this.earth.getShader().setUniform(CustomOnDataCaptureListener.SHADER_VISUALIZER_SCALAR, visualizerScalar);
            if (this.settings.clouds_enabled) {
                this.clouds.getShader().setUniform(CustomOnDataCaptureListener.SHADER_VISUALIZER_SCALAR, visualizerScalar);
            }
            if (this.settings.moon_enabled) {
                this.moon.getShader().setUniform(CustomOnDataCaptureListener.SHADER_VISUALIZER_SCALAR, visualizerScalar);
            }
        }
        // Atmosphere scale and the cloud transparency uniform follow the touch handler every
        // frame, whether or not a visualizer exists.
        this.atmosphere.setScale(this.touchHandler.atmosphereScaling);
        if (this.settings.clouds_enabled) {
            this.clouds.getShader().setUniform(TouchMotionDetector.SHADER_CLOUDS_TRANSPARENCY_SCALAR, this.touchHandler.cloudsTransparency);
        }
        if (this.settings.atmosphere_enabled) {
            this.atmosphere.getShader().setUniform(TouchMotionDetector.SHADER_CLOUDS_TRANSPARENCY_SCALAR, this.touchHandler.cloudsTransparency);
        }
        if (this.workerThread.workerBlocked) {
            // Loading screen: pulsing grey background with the "loading" glyphs drawn in the inverted grey
            final int colorCycle = (int)(System.currentTimeMillis() / 9L % 510L);
            int color;
            if (colorCycle > 254) {
                color = 509 - colorCycle;
            } else {
                color = colorCycle;
            }
            this.frameBuffer.clear(new RGBColor(color, color, color));
            final Texture texture = new Texture(2, 2, new RGBColor(254 - color, 254 - color, 254 - color));
            // Each glyph pixel becomes one cell of width/40 by height/90, and the rows start so
            // that a five-row block is vertically centered. Example 1080×1920: cells are 27×21 and
            // rows start at 960 − 52 = 908.
            final int charDataWidth = this.frameBuffer.getWidth() / 40;
            final int charDataHeight = this.frameBuffer.getHeight() / 90;

            int charOffset = 0;
            for (final boolean[][] charDataAll : CharacterData.LOADING) {
                int row = 0;
                for (final boolean[] charRow : charDataAll) {
                    int column = 0;
                    for (final boolean pixel : charRow) {
                        if (pixel) {
                            this.frameBuffer.blit(texture, 0, 0, (column + charOffset) * charDataWidth, this.frameBuffer.getHeight() / 2 - charDataHeight * 5 / 2 + row * charDataHeight, 2, 2, charDataWidth, charDataHeight, -1, false);
                        }
                        ++column;
                    }
                    ++row;
                }
                // Each glyph advances the cursor by the width of its first row, so glyphs are laid
                // out left to right with no extra gap.
                charOffset += charDataAll[0].length;
            }
            this.frameBuffer.display();
        } else {
            // When the 3D background is off, the flat image is blitted before the scene so the
            // rendered bodies appear on top of it.
            this.frameBuffer.clear();
            if (!this.settings.background_3D_enabled) {
                final Texture bg = this.textureManager.getTexture("bg" + this.rendererID);
                this.frameBuffer.blit(bg, 0, bg.getHeight(), 0, 0, bg.getWidth(), bg.getHeight(), this.frameBuffer.getWidth(), this.frameBuffer.getHeight(), -1, false);
            }
            this.world.renderScene(this.frameBuffer);
            this.world.draw(this.frameBuffer);
            // The flare is updated and rendered after the world is drawn so it overlays the scene.
            if (this.settings.lens_flare_enabled) {
                this.lensFlare.update(this.frameBuffer, this.world);
                this.lensFlare.render(this.frameBuffer);
            }
            this.frameBuffer.display();
        }
    }

    /**
     * Only the visualizer and sensors are stopped; onSurfaceChanged restarts both, and the worker
     * thread and textures are kept.
     */
    public void pauseRelease() {
        if (this.visualizer != null) {
            this.visualizer.setEnabled(false);
        }
        this.sensorHandler.stop();
    }

    /**
     * Final teardown: the visualizer is released rather than disabled, so this renderer's
     * visualizer cannot be enabled again afterwards.
     */
    public void destroyRelease() {
        // The worker is terminated first so it adds no more textures while the loop below unloads
        // them.
        this.workerThread.terminate();
        if (this.visualizer != null) {
            this.visualizer.release();
        }
        // Names are copied into a new set so removing textures does not change the collection
        // being iterated. Only names ending in this instance's rendererID are removed; a
        // NullPointerException from one removal is printed and the loop moves on to the next name.
        for (final String texName : new HashSet<String>(this.textureManager.getNames())) {
            if (texName.endsWith(String.valueOf(this.rendererID)) && this.textureManager.containsTexture(texName)) {
                try {
                    this.textureManager.removeAndUnload(texName, this.frameBuffer);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
