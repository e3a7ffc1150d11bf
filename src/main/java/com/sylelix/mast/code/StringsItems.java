/*
 * Builds a flat item list, together with a new catalog, from plain strings. In a one-dimensional
 * array each string serves as code, info and composite. In a two-dimensional array column 0 is the
 * code and column 1 supplies both info and composite. Each catalog takes its id from
 * Sequencer.numberSequence, and each item gets a sequence made from its index.
 */
package com.sylelix.mast.code;

import com.sylelix.utils.Sequencer;

import java.text.DecimalFormat;

public class StringsItems extends FlatItems {

   public StringsItems(String name, String[] array) {
      super(createCatalog(name), stringsToItems(array));
   }
   
   public StringsItems(String name, String[][] array) {
      super(createCatalog(name), stringsToItems(array));
   }
   
   private static Item[] stringsToItems(String[] array) {
      if(array == null) return new Item[0];
      
      // Nine-digit zero padding turns index 7 into "000000007", so sorting these values as text
      // gives the same order as sorting the indices as numbers.
      DecimalFormat formatter = new DecimalFormat("000000000");
      
      int len = array.length;
      Item[] items = new Item[len];
      for (int i = 0; i < len; i++) {
         items[i] = new Item();
         items[i].setCode(array[i]);
         items[i].setInfo(array[i]);
         items[i].setNote(null);
         items[i].setComposite(array[i]);
         items[i].setSequence(formatter.format(i));
      }
      
      return items;
   }
   
   private static Item[] stringsToItems(String[][] array) {
      // A null array yields no items; a row with fewer than two entries throws
      // ArrayIndexOutOfBoundsException.
      if(array == null) return new Item[0];
      
      DecimalFormat formatter = new DecimalFormat("000000000");
      
      int len = array.length;
      Item[] items = new Item[len];
      for (int i = 0; i < len; i++) {
         items[i] = new Item();
         items[i].setCode(array[i][0]);
         items[i].setInfo(array[i][1]);
         items[i].setNote(null);
         items[i].setComposite(array[i][1]);
         items[i].setSequence(formatter.format(i));
      }
      
      return items;
   }
   
   private static Catalog createCatalog(String name) {
      Catalog cat = new Catalog();
      cat.setCatalogid(Sequencer.numberSequence()+"");
      cat.setName(name);
      
      return cat;
   }

}
