/*
 * Builds, once when the class loads, a lookup from JsonToken ordinals to the numbers 1 to 5, so a
 * switch can branch on a token's ordinal.
 */
package app.ui2;

import android.util.JsonToken;

public abstract class JsonTokenMap {
    // Switch table mapping JsonToken ordinals to case labels.
    public static final int[] $SwitchMap$android$util$JsonToken;

    static {
        // Sized by values().length so every ordinal is a valid index, and tokens not set below
        // keep 0.
        int[] map = new int[JsonToken.values().length];
        // Each entry has its own try, so a constant missing at run time leaves only its own slot
        // at 0.
        try {
            map[JsonToken.NULL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[JsonToken.BEGIN_ARRAY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[JsonToken.BEGIN_OBJECT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[JsonToken.BOOLEAN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[JsonToken.STRING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$android$util$JsonToken = map;
    }
}
