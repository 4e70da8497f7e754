/*
 * Actions MainActivity.onResume runs once on return; raNone means nothing.
 */
package net.ixtetro.disposix.icd;

enum ResumeAction {
	
	raNone,
	raShowSearchResults,
	raShowIcd9Browser,
	raShowIcd10Browser;
}
