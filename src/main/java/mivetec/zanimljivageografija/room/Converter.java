/*
 * Lets Room store Category as an integer column: toInt writes getValue, and toCategory maps a
 * stored integer back through getCategoryFromValue.
 */
package mivetec.zanimljivageografija.room;

import androidx.room.TypeConverter;

import mivetec.zanimljivageografija.room.categoryanswers.Category;

public class Converter {
    @TypeConverter
    public static int toInt(Category category) {
        return category.getValue();
    }

    @TypeConverter
    public static Category toCategory(int category) {
        return Category.getCategoryFromValue(category);
    }
}
