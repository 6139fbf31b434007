/*
 * Two static string helpers: an in-place shuffle of a String array, and a letter-by-letter Serbian
 * Cyrillic to Latin transliteration driven by two parallel tables.
 */
package mivetec.zanimljivageografija.helpers;

import java.util.Arrays;
import java.util.Collections;

public class UtilityMethods {

    // Serbian Cyrillic letters and their Latin spellings, at the same positions.
    private static final String CYRILLIC = "абвгдђежзијклљмнњопрстћуфхцчџш";
    /**
     * Must hold one entry per character of CYRILLIC, in the same order, so an index found in one
     * table picks the spelling from the other.
     */
    private static final String[] LATIN = {"a", "b", "v", "g", "d", "đ", "e", "ž", "z", "i", "j",
            "k", "l", "lj", "m", "n", "nj", "o", "p", "r", "s", "t", "ć", "u", "f", "h", "c", "č",
            "dž", "š"};

    /**
     * Shuffles the array in place (the list view writes through to it).
     */
    public static void shuffleArray(String[] array) {
        Collections.shuffle(Arrays.asList(array));
    }

    /**
     * Replaces each lowercase Serbian Cyrillic letter with its Latin spelling, e.g. "њива" becomes
     * "njiva". Every other character, Latin included, is kept as it is.
     */
    public static String translateFromCyrillicToSerbianLatin(String text) {
        StringBuilder latin = new StringBuilder();
        for (char c : text.toCharArray()) {
            // indexOf gives -1 for any character not in the table, uppercase Cyrillic included,
            // and such characters are copied unchanged.
            int index = CYRILLIC.indexOf(c);
            if (index >= 0) {
                // Some letters become two characters, e.g. 'љ' gives "lj", so the result can be
                // longer than the input.
                latin.append(LATIN[index]);
            } else {
                latin.append(c);
            }
        }
        return latin.toString();
    }
}
