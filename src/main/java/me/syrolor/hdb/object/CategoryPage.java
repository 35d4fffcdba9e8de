package me.syrolor.hdb.object;

/**
 * A page of a category, or of one font of it, that a player has already had loaded.
 */
public class CategoryPage {

	private Category category;
	private int page;
	private String font;

	public CategoryPage(Category category, int page) {
		this(category, page, "");
	}

	public CategoryPage(Category category, int page, String font) {
		this.category = category;
		this.page = page;
		this.font = font;
	}

	@Override
	public String toString() {
		return category.cat + ":" + page + ":" + font;
	}
}
