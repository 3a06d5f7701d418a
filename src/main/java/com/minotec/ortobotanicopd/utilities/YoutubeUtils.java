package com.minotec.ortobotanicopd.utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the video id out of the usual YouTube links (watch?v=, youtu.be/, embed/, v/).
 */
public class YoutubeUtils {

	private static final Pattern VIDEO_ID = Pattern.compile(
			"(?:youtube(?:-nocookie)?\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/)|youtu\\.be/)([A-Za-z0-9_-]{11})");

	/** The id found in the link, or the link itself when it holds none. */
	public static String extractVideoId(String url) {
		Matcher matcher = VIDEO_ID.matcher(url);
		return matcher.find() ? matcher.group(1) : url;
	}
}
