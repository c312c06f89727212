package tcc.android.frp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the bundled station lists (raw/radio_us, raw/radio_tw), one type|name|url line each.
 */
public class ListActs {
	ConfigTasks ct = new ConfigTasks();

	public String[] readFileToArray(InputStream is) {
		ArrayList<String> lines = new ArrayList<String>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				lines.add(line);
			}
			br.close();
		} catch (Exception e) {
			// Nada a fazer...
		}
		String[] myarray = new String[lines.size()];
		lines.toArray(myarray);
		return myarray;
	}

	/**
	 * The URL of the first line holding key, or "" when none does.
	 */
	public String getStationURL(InputStream is, String key) {
		return ct.getStationURLfromArray(readFileToArray(is), key);
	}
}
