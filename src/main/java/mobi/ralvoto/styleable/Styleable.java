/*
 * Hard-coded attribute-ID arrays in the int[] form that obtainStyledAttributes takes. Values in a
 * TypedArray obtained with one of them are indexed by position in that array, so reordering an
 * array changes which index each attribute has.
 */
package mobi.ralvoto.styleable;

public final class Styleable {

	public static final int[] ATTRS_GROUP_1 = { 
	        0x7F010008, 
	        0x7F010009, 
	        0x7F01000A, 
	        0x7F01000B,
            0x7F01000C, 
            0x7F01000D, 
            0x7F01000E, 
            0x7F01000F 
	};

	public static final int[] ATTRS_GROUP_2 = { 
			0x7F01001C 
	};

	public static final int[] ATTRS_GROUP_3 = { 
			0x01010107 
	};

	public static final int[] ATTRS_GROUP_4 = { 
			0x7F010000 
	};

	public static final int[] ATTRS_GROUP_5 = { 
	        0x7F010010, 
	        0x7F010011, 
	        0x7F010012, 
	        0x7F010013, 
	        0x7F010014, 
	        0x7F010015, 
	        0x7F010016,
			0x7F010017, 
			0x7F010018, 
			0x7F010019 
	};

	/**
	 * Holds the same single ID as ATTRS_GROUP_4, but as a separate array object.
	 */
	public static final int[] ATTRS_GROUP_6 = { 
			0x7F010000 
	};

	public static final int[] ATTRS_GROUP_7 = { 
			0x7F01001E, 
			0x7F01001F, 
			0x7F010020 
	};

	public static final int[] ATTRS_GROUP_8 = { 
			0x7F01001D 
	};

	public static final int[] ATTRS_GROUP_9 = { 
			0x7F010001, 
			0x7F010002, 
			0x7F010003, 
			0x7F010004, 
	        0x7F010005, 
	        0x7F010006, 
	        0x7F010007 
	};

    public static final int[] ATTRS_GROUP_10 = { 
            0x7F01001A,
            0x7F01001B, 
    };

    /**
     * Unlike the others, this array comes from the generated R.styleable of
     * mobi.ralvoto.launcher6i, so it follows that build's IDs.
     */
    public static final int[] ClippedImageView = mobi.ralvoto.launcher6i.R.styleable.ClippedImageView;

}
