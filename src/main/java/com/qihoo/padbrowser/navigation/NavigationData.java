/*
 * Builds the navigation page model from string-array resources. Headers pair each name with the
 * url and icon at the same index. Paragraphs pair each title with one of nine link arrays, whose
 * entries are split into title and url on '@'. Both methods return new raw lists on each call.
 */
package com.qihoo.padbrowser.navigation;

import android.content.Context;
import android.content.res.Resources;

import com.qihoo.padbrowser.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationData {
	
	public static List getHeaders(Context poContext) {
		List loHeaders = new ArrayList();
		Resources loRes = poContext.getResources();
		String[] laStrNames = loRes.getStringArray(R.array.navigation_page_header_name);
		String[] laStrUrls = loRes.getStringArray(R.array.navigation_page_header_url);
		// Icons match names by index, so more than five names would throw
		// ArrayIndexOutOfBoundsException; the url array must also be at least as long as the names
		// array.
		int[] laIconRes = {
				R.drawable.navigation_header_news,
				R.drawable.navigation_header_music,
				R.drawable.navigation_header_app,
				R.drawable.navigation_header_book,
				R.drawable.navigation_header_shopping 
		};
		for (int n = 0; n < laStrNames.length; n++) {
			NavigationHeader loHeader = new NavigationHeader();
			loHeader.title = laStrNames[n];
			loHeader.url = laStrUrls[n]; 
			loHeader.iconRes = laIconRes[n];
			loHeaders.add(loHeader);
		}
		return loHeaders;
	}
	
	/**
	 * 生产所有段落的数据
	 */
	public static List getParagraphs(Context poContext) {
		List loParagraphs = new ArrayList();
		Resources loRes = poContext.getResources();
		String[] laStrTitles = loRes.getStringArray(R.array.navigation_page_paragraph_title);
		// Only nine link arrays exist, so a title array longer than nine would throw when indexing
		// here.
		String[][] laStrLinks = new String[][] {
				loRes.getStringArray(R.array.navigation_page_paragraph_1),
				loRes.getStringArray(R.array.navigation_page_paragraph_2),
				loRes.getStringArray(R.array.navigation_page_paragraph_3),
				loRes.getStringArray(R.array.navigation_page_paragraph_4),
				loRes.getStringArray(R.array.navigation_page_paragraph_5),
				loRes.getStringArray(R.array.navigation_page_paragraph_6),
				loRes.getStringArray(R.array.navigation_page_paragraph_7),
				loRes.getStringArray(R.array.navigation_page_paragraph_8),
				loRes.getStringArray(R.array.navigation_page_paragraph_9),
		};
		for (int nParIdx = 0; nParIdx < laStrTitles.length; nParIdx++) {
			NavigationParagraph loPara = new NavigationParagraph();
			loPara.index = nParIdx;
			loPara.title = laStrTitles[nParIdx];
			// Every paragraph gets the same fixed site string.
			loPara.site = "so.360.cn";
			loPara.links = new ArrayList();
			String[] laStrParaLinks = laStrLinks[nParIdx];
			// Exactly the first ten entries are read. An array with fewer throws, and any extra
			// entries are ignored.
			for (int nLnkIdx = 0; nLnkIdx < 10; nLnkIdx++) {
				// An entry "A@B" gives title A and url B. An entry without '@' yields one part, so
				// reading part 1 throws; parts after a second '@' are dropped.
				String[] laStrLnk = laStrParaLinks[nLnkIdx].split("@");	// title[0], url[1]
				NavigationLink loLnk = new NavigationLink();
				loLnk.title = laStrLnk[0];
				loLnk.url = laStrLnk[1];
				loPara.links.add(loLnk);
			}
			loParagraphs.add(loPara);
		}
		return loParagraphs;
	}
}
