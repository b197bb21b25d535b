package dravetro.ext;

/** types for external data source */
public enum LDIExternalActionType {

	/** representing an image url */
	URL_IMAGE,
	/** representing a weblink url */
	URL_WEB,

	/** representing a ldraw parts database part */
	PART,

	/** representing a bricklink item id */
	BL_ITEM,
	/** representing a bricklink inventory id */
	BL_INVENTORY,
	
	/** representing a rebrickable set id */
	RB_SET,
	/** representing a PBG part list */
	RB_PBG,
	/** representing a rebrickable inventory id */
	RB_INVENTORY,
	
}
