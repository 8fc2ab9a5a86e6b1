/*
 * Builds, once at class load, a fixed list of seven clock themes plus a pool of fourteen character
 * drawables, and offers static lookups over them. Each theme pairs a name, a preview color int, a
 * colon drawable and ten digit drawables stored in digit order 0 to 9. Callers pick a theme by its
 * index in the list and pass a time string; the hour and minute getters cut single characters at
 * positions 0, 1, 3 and 4, so the string must be in a form like "09:45" with a separator at index
 * 2. Each cut character is then parsed to an int and used as an array index inside ThemeData.
 */
package com.solrelia.apps.doctorwhoclockwidget.util;

import android.graphics.Color;

import com.solrelia.apps.doctorwhoclockwidget.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DigitHelper {
    /**
     * The order of this list is the theme index used by every lookup: 0 is Tardis Blue, 1 Sun
     * Light, 2 Ood Eyes, 3 The Undefeated Armor, 4 Sky blue, 5 Green Tea and 6 My Tie is Green.
     */
    private static List<ThemeData> themes;
    /**
     * Fourteen drawables, indexed 0 to 13, from which getRandomCharacterDrawable picks one.
     */
    private static int[] characters;

    static {
        // Filled only in this static block; getThemes hands out this same list object.
        themes = new ArrayList<>();

        /*
        TARDIS Blue Theme
         */
        ThemeData blueTheme = new ThemeData(
                "Tardis Blue",
                Color.parseColor("#044a78"),
                R.drawable.blue_colon,
                new int[]{
                        R.drawable.blue_digit_0,
                        R.drawable.blue_digit_1,
                        R.drawable.blue_digit_2,
                        R.drawable.blue_digit_3,
                        R.drawable.blue_digit_4,
                        R.drawable.blue_digit_5,
                        R.drawable.blue_digit_6,
                        R.drawable.blue_digit_7,
                        R.drawable.blue_digit_8,
                        R.drawable.blue_digit_9
                }
        );
        // Add order fixes the index, so inserting or reordering themes here changes which theme an
        // index passed by callers selects.
        themes.add(blueTheme);

        /*
        Orange Theme
         */
        ThemeData orangeTheme = new ThemeData(
                "Sun Light",
                Color.parseColor("#e87800"),
                R.drawable.orange_colon,
                new int[]{
                        R.drawable.orange_digit_0,
                        R.drawable.orange_digit_1,
                        R.drawable.orange_digit_2,
                        R.drawable.orange_digit_3,
                        R.drawable.orange_digit_4,
                        R.drawable.orange_digit_5,
                        R.drawable.orange_digit_6,
                        R.drawable.orange_digit_7,
                        R.drawable.orange_digit_8,
                        R.drawable.orange_digit_9
                }
        );
        themes.add(orangeTheme);

        /*
        Red Theme
         */
        ThemeData redTheme = new ThemeData(
                "Ood Eyes",
                Color.parseColor("#e22b35"),
                R.drawable.red_colon,
                new int[]{
                        R.drawable.red_digit_0,
                        R.drawable.red_digit_1,
                        R.drawable.red_digit_2,
                        R.drawable.red_digit_3,
                        R.drawable.red_digit_4,
                        R.drawable.red_digit_5,
                        R.drawable.red_digit_6,
                        R.drawable.red_digit_7,
                        R.drawable.red_digit_8,
                        R.drawable.red_digit_9
                }
        );
        themes.add(redTheme);

        /*
        Pink Theme
         */
        ThemeData pinkTheme = new ThemeData(
                "The Undefeated Armor",
                Color.parseColor("#b83bac"),
                R.drawable.pink_colon,
                new int[]{
                        R.drawable.pink_digit_0,
                        R.drawable.pink_digit_1,
                        R.drawable.pink_digit_2,
                        R.drawable.pink_digit_3,
                        R.drawable.pink_digit_4,
                        R.drawable.pink_digit_5,
                        R.drawable.pink_digit_6,
                        R.drawable.pink_digit_7,
                        R.drawable.pink_digit_8,
                        R.drawable.pink_digit_9
                }
        );
        themes.add(pinkTheme);

        /*
        Light Blue Theme
         */
        ThemeData lightBlueTheme = new ThemeData(
                "Sky blue",
                Color.parseColor("#14b8cf"),
                R.drawable.light_blue_colon,
                new int[]{
                        R.drawable.light_blue_digit_0,
                        R.drawable.light_blue_digit_1,
                        R.drawable.light_blue_digit_2,
                        R.drawable.light_blue_digit_3,
                        R.drawable.light_blue_digit_4,
                        R.drawable.light_blue_digit_5,
                        R.drawable.light_blue_digit_6,
                        R.drawable.light_blue_digit_7,
                        R.drawable.light_blue_digit_8,
                        R.drawable.light_blue_digit_9
                }
        );
        themes.add(lightBlueTheme);

        /*
        Light Green theme
         */
        ThemeData lightGreenTheme = new ThemeData(
                "Green Tea",
                Color.parseColor("#00bd9c"),
                R.drawable.light_green_colon,
                new int[]{
                        R.drawable.light_green_digit_0,
                        R.drawable.light_green_digit_1,
                        R.drawable.light_green_digit_2,
                        R.drawable.light_green_digit_3,
                        R.drawable.light_green_digit_4,
                        R.drawable.light_green_digit_5,
                        R.drawable.light_green_digit_6,
                        R.drawable.light_green_digit_7,
                        R.drawable.light_green_digit_8,
                        R.drawable.light_green_digit_9
                }
        );
        themes.add(lightGreenTheme);

        /*
        Green theme
         */
        ThemeData greenTheme = new ThemeData(
                "My Tie is Green",
                Color.parseColor("#26ad00"),
                R.drawable.green_colon,
                new int[]{
                        R.drawable.green_digit_0,
                        R.drawable.green_digit_1,
                        R.drawable.green_digit_2,
                        R.drawable.green_digit_3,
                        R.drawable.green_digit_4,
                        R.drawable.green_digit_5,
                        R.drawable.green_digit_6,
                        R.drawable.green_digit_7,
                        R.drawable.green_digit_8,
                        R.drawable.green_digit_9
                }
        );
        // Last theme added, index 6, so valid theme indexes run from 0 to 6.
        themes.add(greenTheme);

        /*
        Characters
         */
        characters = new int[]{
                R.drawable.character_1,
                R.drawable.character_2,
                R.drawable.character_3,
                R.drawable.character_4,
                R.drawable.character_5,
                R.drawable.character_6,
                R.drawable.character_7,
                R.drawable.character_8,
                R.drawable.character_9,
                R.drawable.character_10,
                R.drawable.character_11,
                R.drawable.character_12,
                R.drawable.character_13,
                R.drawable.character_14
        };
    }

    /**
     * A fresh Random each call; nextInt(characters.length) returns 0 to 13, so any of the 14
     * entries can come back, including the same one twice in a row.
     */
    public static int getRandomCharacterDrawable() {
        return characters[new Random().nextInt(characters.length)];
    }

    /**
     * A theme index outside 0 to 6 makes List.get throw IndexOutOfBoundsException, and digit must
     * be the text of a number from 0 to 9 or ThemeData.getDigit throws.
     */
    public static int getDigitDrawable(int theme, String digit) {
        return themes.get(theme).getDigit(digit);
    }

    /**
     * For "09:45" this takes "0" and returns the theme's digit 0 drawable.
     */
    public static int getFirstHourDigit(int theme, String date) {
        return getDigitDrawable(theme, date.substring(0, 1));
    }

    /**
     * For "09:45" this takes "9", giving the theme's digit 9 drawable.
     */
    public static int getSecondHourDigit(int theme, String date) {
        return getDigitDrawable(theme, date.substring(1, 2));
    }

    /**
     * Index 2 is skipped as the separator; for "09:45" this takes "4". A hour without a leading
     * zero, such as "9:45", shifts the positions and yields "5" here instead.
     */
    public static int getFirstMinuteDigit(int theme, String date) {
        return getDigitDrawable(theme, date.substring(3, 4));
    }

    /**
     * For "09:45" this takes "5"; a string shorter than five characters, such as "9:45", makes
     * substring throw StringIndexOutOfBoundsException.
     */
    public static int getSecondMinuteDigit(int theme, String date) {
        return getDigitDrawable(theme, date.substring(4, 5));
    }

    /**
     * Same theme index rules as getDigitDrawable; each theme has one colon drawable.
     */
    public static int getColon(int theme) {
        return themes.get(theme).getColon();
    }

    /**
     * Returns the live static list, not a copy, so a caller that adds, removes or reorders entries
     * changes what every index-based lookup returns.
     */
    public static List<ThemeData> getThemes() {
        return themes;
    }
}
