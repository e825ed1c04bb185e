/*
 * Maps numeric color ids to the colors in HEX_COLORS. getColor parses the colors once into
 * parsedColors and looks an id up by index. assignColors gives a list of entries consecutive color
 * ids, starting from the first entry's id or a random one.
 */
package com.rensario.encchat.util;

import android.graphics.Color;

import com.rensario.encchat.app.Validator;

import java.util.ArrayList;
import java.util.Random;

public class ColorPalette {
	/**
	 * The 141 entries repeat a 24-color sequence, so ids 24 apart give the same color.
	 */
	public static final String[] HEX_COLORS = new String[]{
			"#FEAF58", "#0020C2", "#EE2F86", "#86826B", "#6B0C53", "#E77471", "#2B547E", "#01CA0B", "#8E532A",
			"#E81616", "#136719", "#D01FFC", "#574A2B", "#A78FFB", "#E07516", "#7D9A00", "#2FC5E0", "#E5B200",
			"#AF0000", "#1589FF", "#A98A13", "#FF6FCE", "#87AFC7", "#811EC1",
			"#FEAF58", "#0020C2", "#EE2F86", "#86826B", "#6B0C53", "#E77471", "#2B547E", "#01CA0B", "#8E532A",
			"#E81616", "#136719", "#D01FFC", "#574A2B", "#A78FFB", "#E07516", "#7D9A00", "#2FC5E0", "#E5B200",
			"#AF0000", "#1589FF", "#A98A13", "#FF6FCE", "#87AFC7", "#811EC1",
			"#FEAF58", "#0020C2", "#EE2F86", "#86826B", "#6B0C53", "#E77471", "#2B547E", "#01CA0B", "#8E532A",
			"#E81616", "#136719", "#D01FFC", "#574A2B", "#A78FFB", "#E07516", "#7D9A00", "#2FC5E0", "#E5B200",
			"#AF0000", "#1589FF", "#A98A13", "#FF6FCE", "#87AFC7", "#811EC1",
			"#FEAF58", "#0020C2", "#EE2F86", "#86826B", "#6B0C53", "#E77471", "#2B547E", "#01CA0B", "#8E532A",
			"#E81616", "#136719", "#D01FFC", "#574A2B", "#A78FFB", "#E07516", "#7D9A00", "#2FC5E0", "#E5B200",
			"#AF0000", "#1589FF", "#A98A13", "#FF6FCE", "#87AFC7", "#811EC1",
			"#FEAF58", "#0020C2", "#EE2F86", "#86826B", "#6B0C53", "#E77471", "#2B547E", "#01CA0B", "#8E532A",
			"#E81616", "#136719", "#D01FFC", "#574A2B", "#A78FFB", "#E07516", "#7D9A00", "#2FC5E0", "#E5B200",
			"#AF0000", "#1589FF", "#A98A13", "#FF6FCE", "#87AFC7", "#811EC1",
			"#FEAF58", "#0020C2", "#EE2F86", "#86826B", "#6B0C53", "#E77471", "#2B547E", "#01CA0B", "#8E532A",
			"#E81616", "#136719", "#D01FFC", "#574A2B", "#A78FFB", "#E07516", "#7D9A00", "#2FC5E0", "#E5B200",
			"#AF0000", "#1589FF", "#A98A13"};

	private static int[] parsedColors;

	public static int getColor(String nick) {
		if (parsedColors == null) {
			parsedColors = new int[HEX_COLORS.length];
			for (int i = 0; i < parsedColors.length; ++i) {
				parsedColors[i] = Color.parseColor(HEX_COLORS[i]);
			}
		}
		int[] temp = parsedColors;
		// The id must be a decimal string from 0 to 140. Otherwise parseInt or the array lookup
		// throws.
		int altNick = Integer.parseInt(nick);
		return temp[altNick];
	}

	/**
	 * The color id is held in index 1 of each array and is written in place. The same list is
	 * returned, or null when it is null or empty.
	 */
	public static ArrayList<String[]> assignColors(ArrayList<String[]> list) {
		if (list != null && list.size() > 0) {
			String colorIdStr = list.get(0)[1];
			if (Validator.isBlank(colorIdStr)) {
				// assign a random color
				int newColorId = new Random()
						.nextInt(HEX_COLORS.length);
				colorIdStr = list.get(0)[1] = String
						.valueOf(newColorId);
			}
			int colorId = Integer.parseInt(colorIdStr);
			// Each later entry takes the previous id plus one and wraps to 0 at the end: a first
			// id of 139 with four entries gives 140, 0 and 1.
			for (int c = 1; c < list.size(); ++c) {
				++colorId;
				if (colorId >= HEX_COLORS.length)
					colorId = 0;
				list.get(c)[1] = String.valueOf(colorId);
			}
		} else {
			list = null;
		}
		return list;
	}
}
