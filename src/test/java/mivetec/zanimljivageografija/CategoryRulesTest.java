/*
 * Tests how typed answers are split, deduplicated and scored, and how a saved category selection
 * becomes a round's category sequence. split wraps the text in a CategoryMultipleAnswer and sorts
 * what getAnswers returns, so the assertions do not depend on its order. sequence writes every
 * selection flag on the application, as the categories screen would, and then asks CategoryHelper
 * for the sequence. After each test TestState.reset clears the static singletons that Robolectric
 * keeps between tests.
 */
package mivetec.zanimljivageografija;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivetec.zanimljivageografija.helpers.CategoryHelper;
import mivetec.zanimljivageografija.repositories.category.model.CategoryMultipleAnswer;
import mivetec.zanimljivageografija.room.categoryanswers.Category;
import mivetec.zanimljivageografija.room.categoryanswers.CategoryAnswer;

/** The rules a round's answers are checked by. */
@RunWith(RobolectricTestRunner.class)
public class CategoryRulesTest {

    /**
     * Runs after every test so that no database or other singleton from this test leaks into the
     * next one.
     */
    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void answerIsSplitOnCommasWithoutTheGenericWord() {
        // The generic word is removed only as a suffix of each comma-separated part, so
        // "dunavreka" gives "dunav" while "sava" stays whole.
        assertEquals(List.of("dunav", "sava"), split(Category.RIVER, "dunavreka,sava"));
        assertEquals(List.of("vlasinsko"), split(Category.LAKE, "vlasinskojezero"));
        assertEquals(List.of("crno"), split(Category.SEA, "crnomore"));
        // Only rivers, lakes and seas lose their word.
        assertEquals(List.of("jezero"), split(Category.CITY, "jezero"));
    }

    @Test
    public void duplicateAnswersAreKeptOnce() {
        assertEquals(List.of("sava"), split(Category.RIVER, "sava,sava"));
        // When spellings collide, the ASCII spelling is kept: "niš" and "nis" leave "nis", and
        // "đakovo" and "djakovo" leave "djakovo".
        assertEquals(List.of("djakovo", "nis"), split(Category.CITY, "niš,đakovo,nis,djakovo"));
        // With no colliding variant the typed spelling survives, diacritic included.
        assertEquals(List.of("niš", "pirot"), split(Category.CITY, "niš,pirot"));
        // A trailing dot is dropped only when it makes a duplicate; alone, as on the next line,
        // "sava." is kept as typed.
        assertEquals(List.of("sava"), split(Category.RIVER, "sava.,sava"));
        assertEquals(List.of("sava."), split(Category.RIVER, "sava."));
    }

    @Test
    public void eachCorrectAnswerScoresTenAndSpellingVariantsOnce() {
        // A one-element array lets the callback lambda store its result, because a captured local
        // must be effectively final.
        int[][] points = new int[1][];
        CategoryHelper.checkCategoriesAnswers(RuntimeEnvironment.getApplication(),
                List.of(new CategoryAnswer(Category.CITY, "niš,nis,novisad,qqq", "N")), p -> points[0] = p);
        // The check reports through the callback later, so the test runs the main looper until it
        // arrives.
        Waits.until(() -> points[0] != null);
        // "niš" and "nis" count as one answer, "novisad" is another, and "qqq" scores nothing, so
        // 2 × 10 = 20.
        assertArrayEquals(new int[]{20}, points[0]);
    }

    @Test
    public void categorySequenceIsTheSavedSelectionInCodeOrder() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The codes go in shuffled and come out ascending; the two selections together cover every
        // code from 0 to 13.
        assertArrayEquals(new int[]{1, 3, 4, 6, 8, 12, 13}, sequence(app, 13, 1, 8, 3, 12, 4, 6));
        assertArrayEquals(new int[]{0, 2, 5, 7, 9, 10, 11}, sequence(app, 11, 0, 10, 2, 9, 5, 7));
    }

    /**
     * Sorting a copy of the answers makes the comparison independent of the order getAnswers
     * produces.
     */
    private static List<String> split(Category category, String typed) {
        String[] answers = new CategoryMultipleAnswer(new CategoryAnswer(category, typed, "A")).getAnswers();
        Arrays.sort(answers);
        return Arrays.asList(answers);
    }

    /** Saves the selection as the categories screen does and builds the round's sequence. */
    private static int[] sequence(MyApplication app, Integer... selected) {
        List<Integer> codes = Arrays.asList(selected);
        app.setCountriesSelected(codes.contains(CategoryHelper.COUNTRY));
        app.setCitiesSelected(codes.contains(CategoryHelper.CITY));
        app.setRiversSelected(codes.contains(CategoryHelper.RIVER));
        app.setLakesSelected(codes.contains(CategoryHelper.LAKE));
        app.setSeaSelected(codes.contains(CategoryHelper.SEA));
        app.setMountainsSelected(codes.contains(CategoryHelper.MOUNTAIN));
        app.setPlantsSelected(codes.contains(CategoryHelper.PLANT));
        app.setAnimalsSelected(codes.contains(CategoryHelper.ANIMAL));
        app.setSerbianNamesSelected(codes.contains(CategoryHelper.SERBIAN_NAME));
        app.setSportsSelected(codes.contains(CategoryHelper.SPORT));
        app.setFootballClubsSelected(codes.contains(CategoryHelper.FOOTBALL_CLUB));
        app.setBrandsSelected(codes.contains(CategoryHelper.BRAND));
        app.setMoviesSelected(codes.contains(CategoryHelper.MOVIE));
        app.setSeriesSelected(codes.contains(CategoryHelper.SERIES));
        // Only the flags written above feed the sequence, so a category missing from this list
        // could never be selected.
        return CategoryHelper.getCategorySequence(app);
    }
}
