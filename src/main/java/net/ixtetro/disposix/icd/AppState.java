/*
 * Holds one position in the ICD-9 or ICD-10 code tree: six numeric key levels, the set, a code, a
 * display name and a browse mode. From that position it builds titles, SQL condition strings, a
 * node-type number and the parent node. A key counts as set only when it is above zero, and the
 * deepest set key decides the node type, with 10 added for ICD-10. The node type drives
 * getParentNode and getDistinctiveKeyField. The search keyword and the favourite flag are static,
 * so all instances share them, and saveTo and loadFrom carry them alongside the instance fields.
 */
package net.ixtetro.disposix.icd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

public class AppState {
	/**
	 * -1 until assigned. Only 9 and 10 produce a title prefix, and only 10 shifts the node type.
	 */
	public int IcdSet;
	public int Section;
	public int Subsection;
	public int Category;
	public int Item;
	public int Key5;
	public int Key6;
	public String Name;
	public BrowserMode Mode;
	public String Code;

	private Context context;
	
	/**
	 * setKeyword keeps both copies equal, but loadFrom restores only Keyword. After a restore,
	 * getKeyword(true) can still return the earlier value.
	 */
	private static String Keyword = "";
	private static  String KeywordWithChrVersions = "";
	public static int Favourite = 0;
	
	public static void setKeyword(String sKeyword) {
		Keyword=sKeyword;
		KeywordWithChrVersions=Keyword;
	}
	public static String getKeyword(boolean SearchInYChrVersions) {
		if (SearchInYChrVersions) 
			return KeywordWithChrVersions;
		else  
			return Keyword;
	}

	/**
	 * These names are the keys for both the Intent and the Bundle forms of saveTo and loadFrom.
	 */
	public static String  varIcdSet = "IcdSet"; 
	public static String  varSection = "Section"; 
	public static String  varSubsection = "Subsection"; 
	public static String  varCategory = "Category"; 
	public static String  varItem = "Item"; 
	public static String  varKey5 = "Key5"; 
	public static String  varKey6 = "Key6"; 
	public static String  varSearchedKeyword = "SearchedKeyword"; 
	public static String  varFavourite = "SearchFavourite"; 
	public static String  varName = "Name"; 
	public static String  varCode = "Code"; 
	public static String  varMode="Mode";

	AppState(Context contextOfActivity)
	{
		context = contextOfActivity;
		IcdSet = -1;
		Section = 0;
		Subsection = 0;
		Category = 0;
		Item = 0;
		Key6 = 0; 
		Key5 = 0; 
		Code= "";
		Name = ""; 
		Mode = BrowserMode.bmNormal;
	}

	/**
	 * Field-by-field copy that shares the context. The static keyword and favourite are shared
	 * anyway and are not part of the copy.
	 */
	AppState(AppState copyFrom)
	{
		context = copyFrom.context;
		IcdSet 	= copyFrom.IcdSet ;
		Section = copyFrom.Section ;
		Subsection = copyFrom.Subsection ;
		Category = copyFrom.Category ;
		Item = copyFrom.Item ;
		Key5 = copyFrom.Key5 ;
		Key6 = copyFrom.Key6 ;
		Name = copyFrom.Name ;
		Mode = copyFrom.Mode ;
		Code = copyFrom.Code ;

	}
	
	/**
	 * Writes the shared static keyword and favourite along with this node's fields.
	 */
	public void saveTo(Intent intent) {
		intent.putExtra(varIcdSet, IcdSet);  
		intent.putExtra(varSection, Section);
		intent.putExtra(varSubsection, Subsection);
		intent.putExtra(varCategory, Category);
		intent.putExtra(varItem, Item);
		intent.putExtra(varKey5, Key5);
		intent.putExtra(varKey6, Key6);
		intent.putExtra(varSearchedKeyword, Keyword);
		intent.putExtra(varFavourite, Favourite);
		intent.putExtra(varName, Name);
		intent.putExtra(varCode, Code);
		intent.putExtra(varMode, toInt(Mode) );
	}
	
	/**
	 * Mode is stored as 0, 1 or 2, and -1 for any other value. toBrowserMode turns -1, or any
	 * unknown int, back into bmNormal.
	 */
	private int toInt(BrowserMode mode) {
		int ret = -1;
		switch (mode) {
		case bmNormal: ret=0; break;
		case bmFavourite: ret=1;break;
		case bmSearch: ret=2;break;
		}
		return ret;
	}
	private BrowserMode toBrowserMode(int mode) {
		BrowserMode ret = BrowserMode.bmNormal;
		switch (mode) {
		case 0: ret=BrowserMode.bmNormal; break;
		case 1: ret=BrowserMode.bmFavourite;break;
		case 2: ret=BrowserMode.bmSearch;break;
		}
		return ret;
	}

	// For save in Bundle: non serializable State parameters
	// remember current search
	public void saveTo(Bundle bundle) {
		bundle.putInt(varIcdSet, IcdSet);
		bundle.putInt(varSection, Section);
		bundle.putInt(varSubsection, Subsection);
		bundle.putInt(varCategory, Category);
		bundle.putInt(varItem, Item);
		bundle.putInt(varKey5, Key5);
		bundle.putInt(varKey6, Key6);
		bundle.putString(varSearchedKeyword, Keyword);
		bundle.putInt(varFavourite, Favourite); 
		bundle.putString(varName, Name);
		bundle.putString(varCode, Code);
		bundle.putInt(varMode, toInt(Mode) );
	}
	
	// For restore from Bundle: non serializable State parameters
	public void loadFrom(Bundle bundle) {
		// Bundle.getInt yields 0 for a missing key, so restoring from an empty bundle gives IcdSet
		// 0 rather than -1. Missing strings come back null, and getName tolerates a null Name.
		IcdSet = bundle.getInt(varIcdSet);
		Section = bundle.getInt(varSection);
		Subsection = bundle.getInt(varSubsection);
		Category = bundle.getInt(varCategory);
		Item = bundle.getInt(varItem);
		Key5 = bundle.getInt(varKey5);
		Key6 = bundle.getInt(varKey6);
		Keyword = bundle.getString(varSearchedKeyword);
		Favourite = bundle.getInt(varFavourite);
		Name = bundle.getString(varName);
		Code = bundle.getString(varCode);
		Mode = toBrowserMode(bundle.getInt(varMode));
	}


	/**
	 * Zero and negative values mean the level is unset.
	 */
	public static boolean IsKeyCodeValid(int sKeyFragment) {
		return (sKeyFragment > 0);
	}
	
	private String getCode() {
		return Code;
	}
	private String getName() {
		if (Name == null || Name.length()== 0)
			return "";
		else
			return Name; 
	}
	/**
	 * Returns an empty prefix unless IcdSet is 9 or 10.
	 */
	private String getPrefix() {
		String prefix = "";
		switch (IcdSet) {
		case 9: prefix = context.getString(R.string.icd9); break;
		case 10: prefix = context.getString(R.string.icd10); break;
		}
		return prefix;
	}
	public String toString() {
		return this.toString(true,true);
	}

	
	public SpannableString toSpannableString(boolean WithSetPrefix, boolean WithTextName, boolean LargerName) {
		String prefix = getPrefix();
		String code = getCode();
		String title = "";
		if (WithSetPrefix)
			title+=prefix+ " ";
		title += code; 
		if (WithTextName)
			title += " " + getName(); 
		SpannableString spanTitle  = new SpannableString(title);
		StyleSpan styleBold = new StyleSpan( Typeface.BOLD );
		RelativeSizeSpan styleSize = new RelativeSizeSpan( 1.5f );
		
		int startPos = -1; 
		int endPos = -1;
		
		// The size span starts after the prefix, at the space before the code, and runs one char
		// past it. With a 5-char prefix and code "A01", the span is 5..9, covering " A01". A title
		// of the code alone ends the span at the title's end.
		if( WithSetPrefix ) startPos = prefix.length();
		// With no prefix, the span starts at 0 and covers the code plus the space after it.
		if( startPos == -1 ) startPos = 0; 
		endPos = startPos + 1 + code.length();
		if( endPos > title.length() ) endPos = title.length();
		
		spanTitle.setSpan( styleSize, startPos, endPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE );
		// The size span has already been applied. Only the bold span stretches over the name.
		if (LargerName) 
			endPos = title.length();
		spanTitle.setSpan( styleBold, startPos, endPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE );
		return spanTitle;
	}

	/**
	 * Builds the same text as toSpannableString, without styling. With an empty prefix and
	 * WithSetPrefix set, the result starts with a space.
	 */
	public String toString(boolean WithSetPrefix, boolean WithTextName) {
		String Path="";
		
		if (WithSetPrefix) 
			Path+=getPrefix()+ " ";
		Path += getCode();
		
		if (WithTextName)
			Path+= " " + getName(); 
		
		return Path;
	}
	
	/**
	 * Returns conditions without the WHERE keyword. With Section 3, Subsection 5, the other keys
	 * 0, ForAllKeyFields false and prefix "t", it gives " t.ID1 = 3 and t.ID2 = 5".
	 * ForAllKeyFields adds all six columns, including zero values.
	 */
	public String getWhereClause(boolean ForAllKeyFields, String prefix) {
		String whereClause = "";
		
		if (prefix!=null && prefix.length()>0) prefix = prefix+".";
		
		if( IsKeyCodeValid(Section) || ForAllKeyFields)
			whereClause = " " + prefix + "ID1" + " = " + Integer.toString(Section); //  where ID1 = Section 
		if( IsKeyCodeValid(Subsection) || ForAllKeyFields)
			whereClause += " and " + prefix + "ID2" + " = " + Integer.toString(Subsection);
		if( IsKeyCodeValid(Category) || ForAllKeyFields)
			whereClause += " and " + prefix + "ID3" + " = " + Integer.toString(Category);
		if( IsKeyCodeValid(Item) || ForAllKeyFields )
			whereClause += " and " + prefix + "ID4" + " = " + Integer.toString(Item);
		if( IsKeyCodeValid(Key5) || ForAllKeyFields) 
			whereClause += " and " + prefix + "ID5" + " = " + Integer.toString(Key5);
		if( IsKeyCodeValid(Key6) ||ForAllKeyFields) 
			whereClause += " and " + prefix + "ID6" + " = " + Integer.toString(Key6);
		
		return whereClause;
	}
	
	/**
	 * Example: Section 2, Subsection 4 and the deeper keys 0 in ICD-10 give 2 + 10 = 12. A node
	 * with no key set is 0, or 10 in ICD-10.
	 */
	public int getNodeType() {
		int NodeType = 0;
		if      (IsKeyCodeValid(Key6)) NodeType = 6; // group 6
		else if (IsKeyCodeValid(Key5)) NodeType = 5; // group 5 
		else if (IsKeyCodeValid(Item)) NodeType = 4; // group 4
		else if (IsKeyCodeValid(Category)) NodeType = 3; //group 3
		else if (IsKeyCodeValid(Subsection)) NodeType = 2; // group 2		
		else if (IsKeyCodeValid(Section)) NodeType = 1; // group 1
		else NodeType = 0; // unknown item
		if (IcdSet == 10) NodeType += 10;
		
		return NodeType;
	}
	
	/**
	 * Clears the deepest set key and returns null for a top-level node. Types 0, 5, 6 and 10 match
	 * no case, so they return an unchanged copy.
	 */
	public AppState getParentNode()
	{
		AppState parent = new AppState(this);
		
		switch (getNodeType())
		{
			case 1:  parent=null; break;
			case 2:  parent.Subsection = 0; break;
			case 3:  parent.Category = 0; break;
			case 4:  parent.Item = 0; break;

			case 11:  parent=null; break;
			case 12:  parent.Subsection = 0; break;
			case 13:  parent.Category = 0; break;
			case 14:  parent.Item = 0; break;
			case 15:  parent.Key5 = 0; break;
			case 16:  parent.Key6 = 0; break;		
		}
		return parent;	
	}

	/**
	 * Names the ID column one level deeper than this node, and the root gives ID1. ICD-9 stops at
	 * ID4, and ICD-10 stops at ID6. Deeper nodes get an empty string.
	 */
	public String getDistinctiveKeyField() {
		
		switch (getNodeType())
		{
			case 0 : 
			case 10 : 
				return "ID1";
			case 1 : 
			case 11 : 
				return "ID2";
			case 2 :
			case 12 : 
				return "ID3"; 

			case 3 : 
			case 13 : 
				return "ID4";
			case 14 : 
				return "ID5";			
			case 15 : 
				return "ID6";			
		}
		return "";
	}

	
}
