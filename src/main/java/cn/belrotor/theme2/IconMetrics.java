package cn.belrotor.theme2;

public class IconMetrics {
	/**
	 * Sizes given for a base size of 118; scaledSizes only takes the first four entries.
	 */
	private static final int baseSizes []  = {166, 120, 150, 150, 60, 60, 88, 60, 56, 56,
                56, 56, 90, 44, 48, 24, 48, 24, 48, 24};

	public int size;
	public int width;
	public int height;
	public int labelHeight;
	private int[] scaledSizes;
	public IconMetrics(int iconSize) {
		size = width = height = labelHeight = -1;
		scaledSizes = new int[4];
		setBaseSize(iconSize);
	} // IconMetrics()

	public IconMetrics() { this(118); }

	/**
	 * With base 118 every value stays the same; with base 59 labelHeight is 59*96/118 = 48 and the
	 * first scaled size is 166*59/118 = 83.
	 */
	void setBaseSize(int newBaseSize) {
		size = newBaseSize;

		// sizes are given relative to a base of 118
		width = newBaseSize * 118 / 118;
		height = newBaseSize * 118 / 118;

		labelHeight = newBaseSize * 96 / 118;

        int[] clone = scaledSizes;
        int[] clone2 = baseSizes;
        int length = clone.length;
        for (int i=0; i<length; i++) {
            clone[i] = clone2[i] * newBaseSize / 118;
        }
	} // setBaseSize()

	public void applyDimensions(int textureResEntryID, int[] dims, int[] scaleHint) {
		int width = dims[0], height = dims[1];

		if (textureResEntryID <= 7) {
			width = this.width;
			height = this.height;
		}
		else if (textureResEntryID < 10) {
			// entries 8 and 9 take their width/height pair from the scaled table
			final int i = textureResEntryID - 7 - 1;
			width = scaledSizes[i+i];
			height = scaledSizes[i+i + 1];
		}

		// only write the hint when both dimensions are known
		if (width != -1 && height != -1) {
			scaleHint[0] = width;
			scaleHint[1] = height;
		}
		return;
	}
}
