/*
 * Holds one row of the browser list: a key and display name split from one string, favourite and
 * leaf flags, the position fields in the code hierarchy, and a node type from which the ICD set is
 * derived.
 */
package net.ixtetro.disposix.icd;

public class ListItem { 
	
	private String itemKey;
	private String itemName;
	private int isFavourite;
	private int isLeaf;
	private int IcdSet;
	private int Section;
	private int Category;
	private int Subsection;
	private int Node;
	private int Key5;
	private int Key6;
	private int NodeType;

	public
	String getItemKey() {
		return(itemKey);
	}
	
	public
	String getName() {
		return(itemName);
	}
	
	public
	void setKeyAndName(String newName) {

	 	// Splits at the first '|', so "A00|Cholera" gives key "A00" and name "Cholera"; a string
	 	// without '|' makes substring throw.
	 	int i = newName.indexOf('|');
	  	itemKey = newName.substring(0, i);
	  	itemName = newName.substring(i+1);
	}
	
	public
	int getItemLeaf() {
		return(isLeaf);
	}
	
	public
	void setItemLeaf(int newLeaf) {
		isLeaf = newLeaf;
	}
	
	public
	int getIsFavourite() {
		return(isFavourite);
	}
	
	public
	void setIsFavourite(int newFavourite) {
		isFavourite = newFavourite;
	}
	
	public
	int getSection() {
		return Section;
	}
	
	public
	int getCategory() {
		return Category;
	}
	
	public
	int getSubsection() {
		return Subsection;
	}
	
	public
	int getNode() {
		return Node;
	}
	
	public
	int getKey5() {
		return Key5;
	}
	
	public
	int getKey6() {
		return Key6;
	}
	
	public
	int getNodeType() {
		return NodeType;
	}

	public
	void setSection(int value) {
		 Section = value;
	}

    public
	void setCategory(int value) {
      Category = value;
	}

    public
	void setSubsection(int value) {
      Subsection = value;
	}
    
    public
	void setNode (int value) {
      Node = value;
	}
    
    public
	void setKey5(int value) {
      Key5 = value;
	}
    
    public
	void setKey6(int value) {
      Key6 = value;
	}
    
    public
	int getIcdSet() {
		return IcdSet;
	}

	public
	void setNodeType(int value) {
        NodeType = value;
        // Node types below 10 give set 9 and all others give 10, for example type 12 gives 10,
        // matching the NODE_TYPE filter in DetailsActivity.
        IcdSet = (value < 10) ? 9 : 10; // TODO: Hardcoded!
	}
}
