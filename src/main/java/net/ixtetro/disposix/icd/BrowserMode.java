/*
 * Three ways the browser shows rows: tree level, favourites, search results.
 */
package net.ixtetro.disposix.icd;

enum BrowserMode {
	bmNormal,
	bmFavourite,
	bmSearch
}
