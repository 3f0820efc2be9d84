/*
 * Copies the sharer's book and chapter into the given map when run, so generatePage can do this on
 * the SWT display thread.
 */
package com.taldelin.dralevia.ui.support2;

import java.util.Map;

final class MapFiller implements Runnable {
	private RecipeSharer outer;
	private final Map values;
	
	MapFiller(RecipeSharer r, Map m){
		this.outer = r;
		this.values = m;
	}
	
	@Override
	public final void run(){
		String chap = this.outer.chapter;
		String bk = this.outer.book;
		this.values.put("book", bk);
		this.values.put("chapter", chap);
	}

}
