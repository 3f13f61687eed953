package game.brick;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    /**
     * Stores only a strictly higher score, so ties and lower scores leave the old value. The file
     * name and the key are both preferenceName.
     */
    public static void saveBestScore(Context context, String preferenceName, int score) {
        // Load the saved score
        int savedScore = loadBestScore(context, preferenceName);
        // Set preference only when saved score is less than new one
        if (savedScore < score) {
            SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(preferenceName, score);
            editor.apply();
        }
    }

    /**
     * @param preferenceName 	Key which would be used to load score
     * @return	Highest score from preference
     */
    public static int loadBestScore(Context context, String preferenceName) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

        // Returns 0 when nothing has been saved yet.
        return settings.getInt(preferenceName, 0);
    }
}
