package game.brick;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class Util {

    /**
     * Create SoundPool the modern way.
     *
     * @param streamCount Maximum active sounds from sound pool.
     * @return SoundPool instance.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static SoundPool createSoundPool21(int streamCount) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        return new SoundPool.Builder()
                .setMaxStreams(streamCount)
                .setAudioAttributes(audioAttributes)
                .build();

    }


    /**
     * Create SoundPool using deprecated method.
     *
     * @param streamCount Maximum active sounds from sound pool.
     * @return SoundPool instance.
     */
    public static SoundPool createLegacySoundPool(int streamCount) {
        return new SoundPool(streamCount, AudioManager.STREAM_MUSIC, 0);
    }

    public static SoundPool createSoundPool(int streamCount) {
        // SoundPool.Builder is used from API 21. Older devices use the constructor with the music
        // stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return Util.createSoundPool21(streamCount);
        else
            return Util.createLegacySoundPool(streamCount);

    }

    // Random value from 0 to maxValue inclusive
    public static int randomInt(int maxValue) {
        // maxValue must be 0 or more. randomInt(3) gives 0 to 3. A new Random is created on every
        // call.
        return new Random().nextInt(maxValue + 1);
    }

    /**
     * Checks if an accessibility mode is on.
     *
     * @return true when accessibility and touch exploration are both enabled
     */
    public static boolean isAccessibilityActive(Context c) {
        AccessibilityManager accessibilityMgr = (AccessibilityManager) c.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean enabled = accessibilityMgr.isEnabled();
        boolean touchExploration = accessibilityMgr.isTouchExplorationEnabled();

        // True only when accessibility and touch exploration are both on.
        return (enabled && touchExploration);
    }

    public static Bitmap loadScaledBitmap(Context context, int resId, int newWidth, int newHeight) {
        Resources resources = context.getResources();
        InputStream is = resources.openRawResource(resId);
        Bitmap origin = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException ignored) {
            // The bitmap is already decoded, so a failed close loses nothing.
        }

        // newWidth and newHeight must be positive. If decodeStream returns null because the
        // resource cannot be decoded, this call throws.
        Bitmap scale = Bitmap.createScaledBitmap(origin, newWidth, newHeight, true);
        origin.recycle();

        return scale;
    }
}
