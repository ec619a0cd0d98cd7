package com.evtatro.anipet.aquarium.engine;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.provider.MediaStore;
import android.util.Log;

import com.evtatro.anipet.freshwater.trial.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for the aquarium scene
 */
public final class AquariumRenderer implements Scene {
    private static String TAG = "aniPetRenderer";
    private static boolean backgroundChanged = false;
    private static boolean fishChanged = false;
    private static boolean thumbnailChanged = false;
    private static boolean thumbnailFishChanged = false;

    public static Uri DEFAULT_BACKGROUND_URI = null;

    private Context context;
    private Aquarium aquarium = null;
    private int viewWidth = 1;
    private int viewHeight = 1;
    private float xOffset = 0.0f;
    private float yOffset = 0.0f;
    private boolean feedRequested = false;
    private boolean foodShown = false;
    private ResolveInfo iconInfo = null;
    
    private int bgTextureId;
    private int fishTextureId;
    private int miscTextureId;
    private int iconTextureId;
    private int[] textureIds = null;
    
    private boolean preview = false;
    private Uri backgroundUri = null;
    private TrialManager trialManager = null;

    /**
     * Starts up the renderer
     */
    public AquariumRenderer(Context ctx, Application ap) {
        // The trial manager is built first, and markDirty(false) runs last so the first frame
        // reloads settings and the background without reloading fish.
        this.context = ctx;
        trialManager = new TrialManager(context, ap);
        aquarium = new Aquarium(context);
        // Points at the bundled background_1 drawable; loadBackgroundTexture falls back to it when
        // the chosen image cannot be loaded.
        DEFAULT_BACKGROUND_URI = Uri.parse("android.resource://" + context.getPackageName() + "/drawable/background_1");
        backgroundUri = null;
        AquariumRenderer.markDirty(false);
    }

    /**
     * Crops the specified bitmap to a centered square and scales it to 1024x1024 if it is not already that size
     * 
     * @param original The bitmap to convert; it is recycled when a new bitmap is created
     * @return The 1024x1024 bitmap, or null if there is none
     */
    public static Bitmap cropToSquare(Bitmap original) {
        // Returns null for null input, returns the same object when it is already 1024x1024, and
        // otherwise recycles the input, so callers must only use the returned bitmap.
        Bitmap bitmap = null;
        
        if (original == null) {
            return bitmap;
        }
        else if (original.getWidth() == 1024 && original.getHeight() == 1024) {
            return original;
        }
        
        // Non-square or differently sized bitmap, so crop and scale it
        bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        
        if (bitmap == null) {
            original.recycle();
            return null;
        }
        
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        Rect desRect = new Rect(0, 0, 1024, 1024);
        Rect srcRect = new Rect(0, 0, original.getWidth(), original.getHeight());
        int offset, width = original.getWidth(), height = original.getHeight();
        float ratio = (float) width / height;
        
        // The longer side is trimmed equally on both ends, so only the centred square is kept. For
        // example, 1600x1200 gives an offset of 200 and a source rect of 200..1400 by 0..1200.
        if (ratio > 1.0f) {
            offset = (int) ((width - height * 1.0f) / 2.0f);
            srcRect.set(offset, 0, width - offset, height);
        }
        else if (ratio < 1.0f) {
            offset = (int) ((height - width / 1.0f) / 2.0f);
            srcRect.set(0, offset, width, height - offset);
        }

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Clears to fully transparent so that anything the scaled draw does not cover stays at
        // alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(original, srcRect, desRect, paint);
        // The input is recycled only after it has been drawn into the new bitmap.
        original.recycle();
        
        return bitmap;
    }

    /**
     * The bitmap of an app icon. An icon that is no bitmap, such as an adaptive or vector icon, is
     * drawn into a new 64x64 bitmap.
     */
    private static Bitmap iconBitmap(Drawable icon) {
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 64, 64);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Loads the app icon texture
     * 
     * @param gl GL10 instance
     * @param info app resolve info
     */
    private void loadAppIconTexture(GL10 gl, ResolveInfo info) {
        Bitmap original = null;
        // The icon texture is bound before any early return, so the upload below always targets
        // iconTextureId.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, iconTextureId);
        
        // A non-null info redraws that same app's icon; a null info picks a random launcher app.
        if (info != null) {  // do not change icon
            PackageManager pm = this.context.getPackageManager();
            Drawable icon = info.activityInfo.loadIcon(pm);
            
            if (icon != null) {
                original = iconBitmap(icon);
            }
        }
        else {  // try to find a suitable app icon
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            PackageManager pm = this.context.getPackageManager();
            Drawable icon = null;
            List<ResolveInfo> installed = pm.queryIntentActivities(mainIntent, 0);
            ResolveInfo resolve = null;
            int count = 0;
            int index = 0;
            
            // At most 20 random picks are made. Because the index uses size - 1, the last list
            // entry is never chosen, and a list of one app always yields index 0.
            while (count < 20) {
                index = (int) (Math.random() * (installed.size() - 1));
                resolve = installed.get(index);
                if (resolve != null) {
                    icon = resolve.activityInfo.loadIcon(pm);
                    if (icon != null) {  // find icon
                        // The chosen app is remembered so onSurfaceCreated can reload the same
                        // icon after the surface is recreated.
                        iconInfo = resolve;  // save resolve for reuse
                        original = iconBitmap(icon);
                        break;
                    }
                }
                count++;
            }
        }

        if (original != null) {
            // Icons are scaled to 64x64 before upload, whatever their original size.
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                Rect desRect = new Rect(0, 0, 64, 64);
                Rect srcRect = new Rect(0, 0, original.getWidth(), original.getHeight());

                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                canvas.drawBitmap(original, srcRect, desRect, paint);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
            }
        }
    }
    
    /**
     * The background and thumbnail flags are always set. The flag argument only controls whether
     * the fish are reloaded on the next frame.
     */
    public static void markDirty(boolean dirty) {
        backgroundChanged = true;
        fishChanged = dirty;
        thumbnailChanged = true;
        thumbnailFishChanged = dirty;
    }

    /**
     * Loads a texture from a URI
     * 
     * @param gl GL10 instance
     * @param uri URI of the image to load
     */
    private boolean loadUriTexture(GL10 gl, Uri uri) {
        boolean result = false;
        Bitmap bitmap = null;
        
        // The settings' own background URI is decoded through WallpaperSettings instead of the
        // content resolver.
        if (uri.equals(WallpaperSettings.backgroundUri)) {
            // Load default background
            bitmap = WallpaperSettings.loadBackground(this.context);
        }
        else {
            // Load regular image
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.context.getContentResolver(), uri);
            }
            catch (Exception e) {
                // Any load failure is logged and reported as false, so the caller can fall back to
                // the default background.
                Log.e(TAG, e.toString());
                bitmap = null;
            }
        }

        if (bitmap != null) {               
            // Uri image might be a regular (non-square) image, so crop it if necessary
            bitmap = AquariumRenderer.cropToSquare(bitmap);
            
            if (bitmap != null) {
                // The background texture is bound only after a bitmap exists, so a failed load
                // leaves the current texture unchanged.
                gl.glBindTexture(GL10.GL_TEXTURE_2D, bgTextureId);
                // Turn bitmap into a texture
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
                result = true;
            }
        }   
        
        return result;
    }

    /**
     * Loads a texture from a fish object
     * 
     * @param gl GL10 instance
     * @param aquarium Aquarium object
     */
    private boolean loadFishTexture(GL10 gl, Aquarium aquarium) {
        boolean result = false;
        gl.glBindTexture(GL10.GL_TEXTURE_2D, fishTextureId);
        // The fish texture is bound before the bitmap is loaded, so a null bitmap leaves the
        // texture as it was.
        Bitmap bitmap = FishKeeping.loadFishBitmap(this.context, aquarium);
        
        if (bitmap != null) {
            // Turn bitmap into a texture
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
            result = true;
        }

        return result;
    }
    
    /**
     * Loads a texture from an image resource file
     * 
     * @param gl GL10 instance
     * @param textureId texture to bind the image to
     * @param resourceResid resource ID of the resource file
     */
    private boolean loadResourceTexture(GL10 gl, int textureId, int resourceResid) {
        boolean result = false;
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        // openRawResource throws if the resource ID is missing; that exception is not caught here.
        InputStream is = this.context.getResources().openRawResource(resourceResid);
        Bitmap bitmap;
        
        try {
            // Get the bitmap and load the texture from it
            bitmap = BitmapFactory.decodeStream(is);
        }
        finally {
            // Close the stream
            try {
                // The stream is closed even if decoding throws, and errors from close are ignored.
                is.close();
            }
            catch(IOException e) {
            }
        }

        if (bitmap != null) {
            // Turn bitmap into a texture
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
            result = true;
        }
        
        return result;
    }
    
    private void loadBackgroundTexture(GL10 gl) {
        Uri uri = WallpaperSettings.getBackgroundUri(context);
        
        // Reloads on the first call, whenever the settings URI is the default one, and whenever
        // the URI has changed; an unchanged custom URI is skipped.
        if (backgroundUri == null || uri.equals(WallpaperSettings.backgroundUri) || !backgroundUri.equals(uri)) {
            backgroundUri = uri;
            
            if (!loadUriTexture(gl, backgroundUri)) {  // something's wrong so load default
                backgroundUri = DEFAULT_BACKGROUND_URI;
                // The fallback result is not checked, so if the default also fails the texture
                // keeps whatever it held before.
                loadUriTexture(gl, backgroundUri);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.evtatro.anipet.aquarium.engine.Scene#onPause()
     */
    @Override
    public final void onPause() {
        aniPetFish.release();
    }

    public final void setParallax(float f) {
        if (aquarium != null) {
            aquarium.setTilt(f);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.evtatro.anipet.aquarium.engine.Scene#onSurfaceCreated(javax.microedition.khronos.opengles.GL10)
     */
    @Override
    public final void onSurfaceCreated(GL10 gl) {
        boolean feedWithIcon = false;
        
        gl.glDisable( GL10.GL_DITHER );
        gl.glHint( GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                      GL10.GL_FASTEST );
        //Set the background color to black ( rgba ).
        gl.glClearColor( 0.0f, 0.0f, 0.0f, 0.0f );
        // Enable Smooth Shading, default not really needed.
        gl.glShadeModel( GL10.GL_SMOOTH );
        // Depth buffer setup.
        gl.glDisable( GL10.GL_DEPTH_TEST );
        // Enable Texture Mapping
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Enable the texture coordinate array state
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Enable alpha blending
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);
        // Map texture
        textureIds = new int[4];

        //Generate space in OpenGL for four textures, and store the
        //autogenerated texture ids in textureIds array
        gl.glGenTextures(4, textureIds, 0);

        // Background image
        this.bgTextureId = this.textureIds[0];
        //Bind the texture id of our our new texture to GL_TEXTURE_2D
        //All future texture functions will modify this texture
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.bgTextureId);
        //Define our texture wrapping and interpolation modes
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // The background uses REPEAT wrapping and linear filtering, while the sprite textures
        // below clamp to edge.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        // The background is loaded while its texture and parameters are still bound.
        this.loadBackgroundTexture(gl);

        // Fishie image
        this.fishTextureId = this.textureIds[1];
        //Bind the texture id of our our new texture to GL_TEXTURE_2D
        //All future texture functions will modify this texture
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.fishTextureId);
        //Define our texture wrapping and interpolation modes
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                             GL10.GL_TEXTURE_MIN_FILTER,
                             GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                             GL10.GL_TEXTURE_MAG_FILTER,
                             GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        this.loadFishTexture(gl, this.aquarium);

        // Misc image
        this.miscTextureId = this.textureIds[2];
        //Bind the texture id of our our new texture to GL_TEXTURE_2D
        //All future texture functions will modify this texture
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.miscTextureId);
        //Define our texture wrapping and interpolation modes
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        this.loadResourceTexture(gl, this.miscTextureId, R.drawable.misc);

        // Icon/Food image
        this.iconTextureId = this.textureIds[3];
        //Bind the texture id of our our new texture to GL_TEXTURE_2D
        //All future texture functions will modify this texture
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.iconTextureId);
        //Define our texture wrapping and interpolation modes
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        
        // Load app icons on the initialization
        feedWithIcon = WallpaperSettings.isFishFeedWithIcon(context);
        
        // After a surface is recreated, the remembered app icon is restored, or the droid image is
        // used when none is remembered.
        if (feedWithIcon) {
            // Check for persisted resolve info
            if (this.iconInfo == null) {
                this.loadResourceTexture(gl, this.iconTextureId, R.drawable.droid);
            }
            else {
                this.loadAppIconTexture(gl, this.iconInfo);
            }
            
            // foodShown records whether the icon slot currently holds the food image rather than
            // an icon.
            this.foodShown = false;
        }
        else {
            this.loadResourceTexture(gl, this.iconTextureId, R.drawable.food);
            this.foodShown = true;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.evtatro.anipet.aquarium.engine.Scene#onSurfaceChanged(javax.microedition.khronos.opengles.GL10, int, int)
     */
    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        boolean changed = false;
        
        // The fish texture is reloaded here because a surface change can follow a texture change
        // made in settings.
        if (FishKeeping.isFishTextureChanged(this.context)) {
            loadFishTexture(gl, this.aquarium);  // reload fish texture
        }

        //Sets the current view port to the new size.
        gl.glViewport(0, 0, width, height);
        
        // Bounds are only pushed to the aquarium when the size really changes, but fish and the
        // trial check are restarted on every call.
        changed = this.viewWidth != width || this.viewHeight != height;
        this.viewWidth = width;
        this.viewHeight = height;        
        //Select the projection matrix
        gl.glMatrixMode(GL10.GL_PROJECTION);

        //Reset the projection matrix
        gl.glLoadIdentity();

        //Calculate the aspect ratio of the window
        float xBounds = 2.0f;
        float yBounds = 2.0f;
        
        // The shorter side gets the frustum extent of ±1 and the longer side is scaled by the
        // aspect ratio. For example, 480x800 gives aspect 0.6 and xBounds 1.2, so setBounds
        // receives 6 by 10.
        if (this.viewWidth < this.viewHeight) {
            float aspect = (float) this.viewWidth / this.viewHeight;
            xBounds *= aspect;
            gl.glFrustumf(-aspect, aspect, -1, 1, 1.0f, 100);
        }
        else {
            float aspect = (float) this.viewHeight / this.viewWidth;
            yBounds *= aspect;
            gl.glFrustumf(-1, 1, -aspect, aspect, 1.0f, 100);
        }
        
        if (changed && this.aquarium != null) {
            this.aquarium.setBounds(5.0f * xBounds, 5.0f * yBounds);
        }
        
        if (this.aquarium != null) {
            this.aquarium.startFishes();
        }
        
        if (this.trialManager != null) {
            trialManager.startTrialCheck();
        }
    }

    public final boolean onTouch(int x, int y) {
        if (this.aquarium != null) {
            float xOffset;
            float yOffset;
            // This scale must match the 5x factor passed to setBounds, so touch points land in the
            // same world units.
            float scale = 5.0f;
            
            if (this.viewWidth < this.viewHeight) {
                float aspect = (float) this.viewWidth / this.viewHeight;
                // Maps a pixel to the range -1..1 and flips y so that up is positive. For example,
                // on 480x800, x=240 and y=0 map to (0, 5).
                xOffset = ((float) x * 2.0f / this.viewWidth - 1.0f) * aspect * scale;
                yOffset = (-(float) y * 2.0f / this.viewHeight + 1.0f) * scale;
            }
            else {
                float aspect = (float) this.viewHeight / this.viewWidth;
                xOffset = ((float) x * 2.0f / this.viewWidth - 1.0f) * scale;
                yOffset = (-(float) y * 2.0f / this.viewHeight + 1.0f) * aspect * scale;
            }
            
            float tiltOffset = this.aquarium.getTiltOffset(); 
            // Set feed signal
            this.feedRequested = false;
            int result = this.aquarium.handleTouch(this.context, xOffset, yOffset, tiltOffset);
            
            switch (result) {
                // Result code 3 from handleTouch starts icon or food feeding on the next frame.
                case 3 :
                    this.feedRequested = true;
                    break;
                default :
                    break;
            }
        }
        
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.evtatro.anipet.aquarium.engine.Scene#onDrawFrame(javax.microedition.khronos.opengles.GL10)
     */
    @Override
    public final void onDrawFrame(GL10 gl) {
        if (this.aquarium != null) {
            // In the preview, reloads follow thumbnailChanged and thumbnailFishChanged; otherwise
            // they follow backgroundChanged and fishChanged. markDirty sets both pairs, so each
            // mode consumes its own pair once.
            if (this.preview) {
                if (AquariumRenderer.thumbnailChanged) {
                    if (AquariumRenderer.thumbnailFishChanged) {
                        this.loadFishTexture(gl, this.aquarium);
                        this.aquarium.aquariumFish.loadFishTextures();  // must call here to reload proper fish textures
                        AquariumRenderer.thumbnailFishChanged = false;
                    }
                    
                    this.aquarium.loadSettings(this.context);
                    loadBackgroundTexture(gl);
                    AquariumRenderer.thumbnailChanged  = false;
                }  // end of parent if
            }  // end of parent if
            else {
                if (AquariumRenderer.backgroundChanged) {
                    if (AquariumRenderer.fishChanged) {
                        this.loadFishTexture(gl, this.aquarium);
                        this.aquarium.aquariumFish.loadFishTextures();  // must call here to reload proper fish textures
                        AquariumRenderer.fishChanged = false;
                    }

                    this.aquarium.loadSettings(this.context);
                    loadBackgroundTexture(gl);
                    AquariumRenderer.backgroundChanged = false;
                }
            }  // end of else-parent if
            
            gl.glDisable(GL10.GL_DITHER);
            //Clear the screen
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            // Select the modelview matrix
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            // Reset the modelview matrix
            gl.glLoadIdentity();
            float tiltOffset = this.aquarium.getTiltOffset();             
            // The eye and its target shift sideways together by the tilt offset, which gives
            // parallax without rotating the view.
            GLU.gluLookAt(gl, tiltOffset, // eyeX
                                 0,    // eyeY
                                 5,    // eyeZ
                                 tiltOffset, // centerX
                                 0, // centerY
                                 0,    // centerZ
                                 0,    // upX
                                 1,    // upY
                                 0);   // upZ       
            
            gl.glFrontFace(GL10.GL_CCW);
            
            // Enable Texture Mapping
            gl.glEnable(GL10.GL_TEXTURE_2D);
            // set texture strategy
            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            // Enable the vertex array state
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

            // Draw the objects
            this.aquarium.rotateView(gl);
            // Bind background texture
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.bgTextureId);
            // Draw Background
            this.aquarium.drawBackground(gl);
            
            // Draw feeding
            if (this.aquarium.isFeeding()) {
                // Check icon feeding first
                if (this.feedRequested) {
                    // The texture is swapped only once per feed request; later frames just rebind
                    // whatever was uploaded.
                    boolean feedWithIcon  = WallpaperSettings.isFishFeedWithIcon(context);
                    
                    if (feedWithIcon) {
                        // Decide whether to use Android icon or app icon
                        if (this.aquarium.randomChance()) {
                            this.loadResourceTexture(gl, this.iconTextureId, R.drawable.droid);  // need to reload texture
                        }
                        else {
                            this.loadAppIconTexture(gl, null);
                        }
                        
                        this.foodShown = false;
                    }
                    else if (!this.foodShown) {  // bind food texture
                        this.loadResourceTexture(gl, this.iconTextureId, R.drawable.food);
                        this.foodShown = true;
                    }
                    else {
                        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.iconTextureId);
                    }
                    
                    this.feedRequested = false;
                }
                else {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, this.iconTextureId);
                }
                
                this.aquarium.drawFeeding(gl, this.foodShown);
            }
            else {  // reset app resolve info
                // Clearing this means the next feed chooses a new random app icon.
                this.iconInfo = null;
            }
            
            // Bind fish texture
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.fishTextureId);
            // Draw fish
            this.aquarium.drawFish(gl, tiltOffset);
            // Set blend mode for scenery
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
            // Bind other texture
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.miscTextureId);
            // Draw scenery
            this.aquarium.drawScenery(gl, tiltOffset);
            
            if (BubbleLayer.animationSpeed > 0) {
                this.aquarium.drawLight(gl, tiltOffset);
            }
            
            // Restore blend mode for other objects
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    public final void setPreview(boolean preview) {
        this.preview = preview;
        
        if (this.aquarium != null) {
            this.aquarium.pauseFishes();
        }
    }
    
    /**
     * No body.
     */
    public static void onEngineDestroy() {
    }
    
    /**
     * No body.
     */
    public static void onEngineTouch() {
    }
    
    /**
     * No body.
     */
    public static void onEngineVisibilityChanged() {
    }
}
