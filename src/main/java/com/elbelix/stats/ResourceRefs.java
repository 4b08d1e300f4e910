/*
 * Holds one static instance of each generated R resource class, created once when this class is
 * initialised.
 */
package com.elbelix.stats;

import com.dotool.flashlockscreen.theme.yinghuochong.R;

public final class ResourceRefs {
  /**
   * The instances carry no state of their own; resource ids are static fields of each class.
   */
  public static final R.attr           	 attrs 				   = new R.attr();
  public static final R.dimen          	 dimens 		 	   = new R.dimen();
  public static final R.drawable       	 drawables 			   = new R.drawable();
  public static final R.id             	 ids 				   = new R.id();
  public static final R.layout         	 layouts 			   = new R.layout();
  public static final R.string         	 strings 			   = new R.string();
  public static final R.styleable        styleables 		   = new R.styleable();	

}
