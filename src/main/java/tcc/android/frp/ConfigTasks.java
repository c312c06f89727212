/*
 * Groups stateless helpers for preferences, image loading, network downloads, and parsing of
 * pipe-delimited and JSON station and photo lists. String, boolean and int settings live in
 * SharedPreferences named after the package, while version strings and the ConfigChecked flag go
 * to a preferences file whose name the caller passes. Remote text is fetched by UrlResult, which
 * joins lines without separators; SaveConfigFromWeb writes that text to a private file, and
 * ConfigArrayFromFile later parses the file's first line. Photo lists are JSON arrays of objects
 * with TITLE, ALIAS and URL, from which GetPhotosToConfig downloads random entries and stores
 * their file paths under BGMAIN and BGPLAY. Methods that open a URL block until the network
 * answers.
 */
package tcc.android.frp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigTasks {
	
	/**
	 * Looks up cfgName in the preferences file fName; a missing key yields the empty-string
	 * default.
	 */
	public boolean ConfigAvailable(Context ctx, String cfgName, String fName, String inWebVersion) {
		Log.e("IN CONFIGAVA", "ConfigAvailable");
		SharedPreferences settings = ctx.getSharedPreferences(fName, 0);
		Log.e("cfgName", cfgName);
		String configVersion = settings.getString(cfgName, "");
		Log.e("ConfigAvailable", configVersion);
		return (configVersion != "");
	}
	
	/**
	 * This does a blocking network read, so it has to run off the main thread. The background goes
	 * on the root view, not on inView, and is set there on the main thread.
	 */
	public boolean SetBackgroundByUrl(Context ctx, View inView, String srcUrl ){
		boolean success = true;
		
		// Define the root layout and set the background
		final View root = inView.getRootView();
		
		// The mask is loaded before the download so that it can be stacked over the image once
		// decoded.
		Drawable dmask = ctx.getResources().getDrawable(R.drawable.mask120);
		
		try {
			InputStream is = (InputStream) new URL(srcUrl).getContent();
			Drawable dBackground = Drawable.createFromStream(is, null);
			is.close();
			if (dBackground != null){
				// LayerDrawable draws layers in array order, so the mask120 overlay paints on top
				// of the photo.
				Drawable[] layers = new Drawable[2];
				layers[0] = dBackground;
				layers[1] = dmask;
				final LayerDrawable layerDrawable = new LayerDrawable(layers);
			
				// Views may only be changed on the main thread, so the update is posted to the
				// main looper. A true result means the post was queued, not that the background is
				// already visible.
				new Handler(ctx.getMainLooper()).post(new Runnable() {
					public void run() {
						root.setBackgroundDrawable(layerDrawable);
					}
				});
			}else{
				success = false;
			}
		} catch (Exception e) {
			success = false;
		}
			
		return success;
	}
	
	/**
	 * Every exception is swallowed, so a missing, unreadable or undecodable file yields null.
	 * Callers treat null as a signal to use their default image.
	 */
	public Drawable FiletoDrawable(Context ctx, String inFile){
		Drawable myDrawable = null;
		// Load Image
		try {
			File imgFile = new File(inFile);
			Uri uriImage = Uri.fromFile(imgFile);
			InputStream is = ctx.getContentResolver().openInputStream(uriImage);
			myDrawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (Exception e) {
		// Vazio...
		}
		return myDrawable;
	}
	
	/**
	 * Uses the same photo-plus-mask layering as SetBackgroundByUrl, but reads a local file and
	 * sets the root background on the calling thread, so it must run on the main thread. A missing
	 * file, undecodable data or any exception applies resDefault and returns false.
	 */
	public boolean SetBackgroundByFile(Context ctx, View inView, String inFile, int resDefault){
		boolean success = true;
		
		// Define the root layout and set the background
		View root = inView.getRootView();
		
		Drawable dmask = ctx.getResources().getDrawable(R.drawable.mask120);
		
		try {
			File imgFile = new File(inFile);
			if (imgFile.exists()) {
				Uri uriImage = Uri.fromFile(imgFile);
				InputStream is = ctx.getContentResolver().openInputStream(uriImage);
				Drawable dBackground = Drawable.createFromStream(is, null);
				is.close();

				if (dBackground != null){
					Drawable[] layers = new Drawable[2];
					layers[0] = dBackground;
					layers[1] = dmask;
					LayerDrawable layerDrawable = new LayerDrawable(layers);
				
					root.setBackgroundDrawable(layerDrawable);
				}else{
					root.setBackgroundResource(resDefault);
					success = false;
				}
			}else{
				root.setBackgroundResource(resDefault);
				success = false;
			}
		} catch (Exception e) {
			root.setBackgroundResource(resDefault);
			success = false;
		}
			
		return success;
	}
	
	/**
	 * Returns null on any failure; the download blocks the calling thread.
	 */
	public Drawable GetUrlDrawable(String inUrl){
		Drawable drawable = null;
		try {
			InputStream is = (InputStream) new URL(inUrl).getContent();
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (Exception e) {
			drawable = null;
		}		
		return drawable;
	} 
	
	/**
	 * Stacks the title vertically, one character per line, at 10 sp in the bottom-right corner of
	 * a RelativeLayout parent.
	 */
	public void SetBackgroundTitle(TextView tvPhoto, String inTitle){
		// Criando titulo da imagem
		char[] nchar = inTitle.toCharArray();
		String vTitle = stringJoin(nchar, "\n");

		tvPhoto.setText(vTitle);
		tvPhoto.setTextSize(10);
		RelativeLayout.LayoutParams tParams  = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tvPhoto.setLayoutParams(tParams);		
	}
	
	/**
	 * Puts inString after every character, including the last: {'A','B'} with "\n" gives "A\nB\n".
	 * A null array gives an empty string.
	 */
	public String stringJoin(char[] inChar, String inString){
		String output = "";
		if (inChar!=null){
			for (int i = 0; i < inChar.length; i++) {
				//Append the value of element of given character array and inString
				output+=inChar[i] + inString;
			}
			
			return output;
		}else{
			return output;
		}
	}
    
	//Método para retornar números inteiros randomicos
	public int GetRandom(int min,int max) {
				int rvalue = 1;
			
				Random rnum = new Random();
				try {
					Thread.sleep(100);
					do{
						// Gera um número aleatório entre 0 e max (inclusivo)
						rvalue = rnum.nextInt(max + 1);
						// Repete enquanto o número for menor que o minimo
					} while(rvalue < min); 
				} catch (InterruptedException e) {
					rvalue = 1;
				}
			
				return rvalue;	
	}
	
	/**
	 * Reads an int from the package-named preferences; returns 0 when the key is absent.
	 */
	public int GetTime(Context context, String cfgName){
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
		return settings.getInt(cfgName, 0);
	}
	
	public String GetStringConfig(Context context, String cfgName){
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
		return settings.getString(cfgName, "");
	}
	
	/**
	 * commit writes the value to storage before returning.
	 */
	public void SetTime(Context context, String cfgName, int inTime){
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(cfgName, inTime).commit();
	}
	
	 /**
	  * True only when an active network exists and is connected or still connecting; with no
	  * active network the result is false.
	  */
	 public boolean isOnline(Context inContext) {
		    ConnectivityManager cm = (ConnectivityManager) inContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		        return true;
		    }
		    return false;
		 } 
	 
	 /**
	  * Keeps lines that start with selType, splits each on '|', and returns their second fields
	  * sorted. For example, "R|Alpha|url" with selType "R" contributes "Alpha", while a line
	  * without '|' is skipped. The pipe is escaped because split takes a regular expression.
	  */
	 public String[] getStationByCat(String[] inArray, String selType){
			String delimiter = "\\|";
			String[] temp;
			String[] myarray;

			ArrayList<String> data = new ArrayList<String>();

			for (int i = 0; i < inArray.length; i++) {
				String line = inArray[i];
				if (line.startsWith(selType)) {
					temp = line.split(delimiter);
					if (temp.length > 1) {
						String vData = temp[1];
						data.add(vData);
					}
				}
			}
			// Tratamento
			myarray = new String[data.size()];
			data.toArray(myarray);
			Arrays.sort(myarray);
			return myarray;
		}
	 
	 /**
	  * Only the first line that contains stationName is used, and its third field is returned, or ""
	  * when it has fewer than three fields.
	  */
	 public String getStationURLfromArray(String[] inArray, String stationName) {
			String delimiter = "\\|";
			String[] temp;
			String strURL = "";

			for (int i = 0; i < inArray.length; i++) {
				String line = inArray[i];
				// contains matches anywhere in the line, so an earlier line that holds stationName
				// inside a longer name is taken first.
				if (line.contains(stationName)) {
					temp = line.split(delimiter);
					if (temp.length > 2) {
						strURL = temp[2];
					}
					break;
				}
			}
			return strURL;
		
	}
	 
	 public String[] getStationNameArray(String[] inArray){
			String delimiter = "\\|";
			String[] temp;
			String[] myarray;

			ArrayList<String> data = new ArrayList<String>();

			for (int i = 0; i < inArray.length; i++) {
				String line = inArray[i];
				// Lines beginning with ';' are left out. Every other line with at least two fields
				// adds its second field, and the result is sorted.
				if (!line.startsWith(";")) {
					temp = line.split(delimiter);
					if (temp.length > 1) {
						String vData = temp[1];
						data.add(vData);
					}
				}
			}
			// Tratamento
			myarray = new String[data.size()];
			data.toArray(myarray);
			Arrays.sort(myarray);
			return myarray;
		}
	 
	 /**
	  * Returns the version of the last object in the fetched JSON array. The result is an empty
	  * string when nothing arrives or the text is not a JSON array. If a later object lacks
	  * "version", the loop stops and the value from the previous object is kept.
	  */
	 public String AppConfigVersion(String verUrl){
		// Config do APP
		String data = "";
		data = UrlResult (verUrl);
		// Para retornar a versao da aplicacao
		String version = "";
		// Valida se o servico esta respondendo...
		try {
			if (data != ""){
				// Criando o Array de control
				JSONArray jArray = new JSONArray(data);
				// Valida se existe algum dado
				for (int i = 0; i < jArray.length(); i++) {
					version = jArray.getJSONObject(i).getString("version");
				}
			}
		} catch (Exception e) {
			// Nada a Fazer - Sem Dados do Servico
		}
		return version;
	 }
	 
	 /**
	  * Only logs each photo as alias|title|url; nothing is stored or returned. Logging stops at
	  * the first object missing one of the three fields.
	  */
	 public void ListPhotoInfo(String photoUrl){
		
	// Fotos da página
			String data = "";
			data = UrlResult(photoUrl);
			
			try {
				if (data != "") {
					// Criando o Array de control
					JSONArray jArray = new JSONArray(data);
					// Valida se existe algum dado
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObject = jArray.getJSONObject(i);
						String title = jObject.getString("TITLE");
						String alias = jObject.getString("ALIAS");
						String url = jObject.getString("URL");
						
						String photoInfo = String.format("%s|%s|%s", alias, title, url);

						Log.e("PHOTO", photoInfo);
					}
				}
			} catch (Exception e) {
				// Nada a Fazer - Sem Dados do Servico
			}	 
	 }
	 
	 /**
	  * Returns null both for an empty response and for text that is not a JSON array.
	  */
	 public JSONArray GetPhotoArray(String photoUrl){
		// Fotos da página
			String data = "";
			data = UrlResult(photoUrl);
			if (data != "") {
				try {
					return new JSONArray(data);
				} catch (Exception e2) {
					return null;
				}				
			}else{
				return null;
			}
	 }
	 
	 /**
	  * GetRandom(0, count-1) can pick any index. The chosen entry is returned as alias|title|url,
	  * or an empty string for a null or empty array or an entry missing a field.
	  */
	 String GetPhoto(JSONArray inArray){
		 if (inArray!=null){
			 int count = inArray.length();
			 if (count>0){
				// Pegar uma foto randomica
				int rpos = GetRandom(0, count-1);
				try {
					JSONObject jObject = inArray.getJSONObject(rpos);
					String title = jObject.getString("TITLE");
					String alias = jObject.getString("ALIAS");
					String url = jObject.getString("URL");
					String photoInfo = String.format("%s|%s|%s", alias, title, url);
					return photoInfo;												
				} catch (Exception e) {
					return "";
				}
			 }else{
				return ""; 
			 }
		 }else{
			return ""; 
		 }
	 }
	 
	 /**
	  * Acts only when more than two photos exist. The two indices are drawn independently, so MAIN
	  * and PLAY can receive the same photo.
	  */
	 void GetPhotosToConfig(Context ctx, JSONArray inArray){
		 if (inArray!=null){
			 int count = inArray.length();
			 if (count>0){
				 // Verifica se tem mais de 2 fotos....
				 if (count > 2){
					// Pegar uma foto randomica para MAIN
					 int rpos = GetRandom(0, count-1);
					 PhotoToConfig(ctx,inArray, rpos, "BGMAIN");
					// Pegar uma foto randomica para PLAY
					 if (count > 2){
					 	rpos = GetRandom(0, count-1);
					 }
					 PhotoToConfig(ctx,inArray, rpos, "BGPLAY");
				 }
			 }
		 }
	 }
	 
	 /**
	  * Each key has its own file, so a new download replaces the previous one for that key. An
	  * exception before the final save leaves the stored path unchanged, though a partly written
	  * file may remain.
	  */
	 void PhotoToConfig(Context ctx, JSONArray inArray, int rpos, String cfgName){
		try {
			JSONObject jObject = inArray.getJSONObject(rpos);
			String title = jObject.getString("TITLE");
			String alias = jObject.getString("ALIAS");
			String url = jObject.getString("URL");
			String uid = jObject.getString("NID");
			// The photo at URL is saved to the app's file named cfgName, and that file's path is
			// stored, as the screens and Backgrounds read these keys as file paths.
			InputStream is = new URL(url).openStream();
			FileOutputStream fos = ctx.openFileOutput(cfgName, Context.MODE_PRIVATE);
			byte[] buffer = new byte[8192];
			int count;
			// Copies the stream in 8 KiB chunks until read reports the end of the stream.
			while ((count = is.read(buffer)) > 0){
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
			SaveStringConfig(ctx, cfgName, ctx.getFileStreamPath(cfgName).getPath());
		} catch (Exception e) {
			//Nada a fazer...
		}
	 }

	 /**
	  * Returns an empty string when the request fails before any data arrives, or the lines read
	  * so far when it fails midway. Line breaks are dropped, so the result is a single line.
	  */
	 public String UrlResult(String inURL){
			String data = "";
			String inputLine = "";
			
			try {
				URL urlNews = new URL(inURL);
				BufferedReader in = new BufferedReader(
				  new InputStreamReader(urlNews.openStream()));

				while ((inputLine = in.readLine()) != null){
				  data+= inputLine;	  
				}
				in.close();
			} catch (Exception e) {
				// Nada a fazer...
			}
		return data;	
	}
	 
	  
	  /**
	   * True only when the response was non-empty and was written in full. Because UrlResult
	   * strips line breaks, the file holds a single line, which ConfigArrayFromFile relies on.
	   */
	  public boolean SaveConfigFromWeb(Context ctx, String configUrl, String cfgFile){
		  String result = "";
		  boolean saved = false;
		  result = UrlResult(configUrl);
			if (result != ""){
				try {
					//Criando arquivo para salvar os canais...
					FileOutputStream fos = ctx.openFileOutput(cfgFile, Context.MODE_PRIVATE);
					fos.write(result.getBytes());
					fos.close();

					saved = true;
				} catch (Exception e) {
					saved = false;
				}
			}
		  
	  return saved;
	  }
	  
	  /**
	   * Parses the file's first line as a JSON array and returns each object's fldName value in
	   * order. The result is null when the file does not exist or is empty, or when any object
	   * lacks fldName, because the array is assigned only after every element succeeds.
	   */
	  public String[] ConfigArrayFromFile(Context ctx, String cfgFile, String fldName){
		  // Montar array
			String[] outarray = null;
			
			//Valida se o arquivo existe antes de carregar...
			File file = ctx.getFileStreamPath(cfgFile);
			boolean exists = file.exists();
			
			//Carregamento do arquivo...
			try {
			if (exists) {
				FileInputStream fis = ctx.openFileInput(cfgFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis,
						"UTF-8"));

				String line = br.readLine();
				// Caso sucesso...
				try {
					if (line != null) {

						JSONArray jArray = new JSONArray(line);
						ArrayList<String> alChannels = new ArrayList<String>();

						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jObject = jArray.getJSONObject(i);

							String channel = jObject.getString(fldName);
							alChannels.add(channel);
						}

						// Tratamento
						String[] aryresult = new String[alChannels.size()];
						alChannels.toArray(aryresult);
						outarray = aryresult;
					}
				} catch (Exception e) {
					// Nada a Fazer - Sem Dados do arquivo
				}
				br.close();
			} 
			} catch (IOException e) {
				// Nada a fazer...
			}
			
			return outarray;
	  }
	 
	  /**
	   * With no stored version the result is true, so a first run always counts as needing an
	   * update.
	   */
	  public boolean UpdateConfig(Context ctx, String cfgName, String fName, String inWebVersion){
			// Ler o arquivo de configuracao
			SharedPreferences settings = ctx.getSharedPreferences(fName, 0);
			String configVersion = settings.getString(cfgName , "");
			Log.e("UconfigVersion", configVersion);
			Log.e("UwebConfigVersion", inWebVersion);
			// Para validar as versoes
			int local_version = 0;
			int web_version = 0; 
			// Processar a validacao
			if (configVersion != ""){
				try {
					// Dots are removed before parsing, so "1.2.3" becomes 123 and the two versions
					// are compared as integers. A value that cannot be parsed counts as 0.
					local_version = Integer.parseInt(configVersion.replace(".", ""));
				} catch (Exception e) {
					local_version = 0;
				}
				
				try {
					web_version = Integer.parseInt(inWebVersion.replace(".", ""));
				} catch (Exception e) {
					web_version = 0;
				}

			// Comparar versao e retornar resultado
			 return (web_version>local_version);
			}else{
			 return true;
			}
	  }
	  
	  /**
	   * Writes to the fName file, where UpdateConfig and ConfigAvailable later read the same key.
	   */
	  public void SaveConfigVersion(Context ctx, String fName, String cfgName, String inConfig){
			SharedPreferences settings = ctx.getSharedPreferences(fName, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(cfgName, inConfig).commit();
	  }
	  
	  public boolean IsCheckWebConfig(){
		  // Verificando se e hora de atualizar a config da web
		  int day = Calendar.getInstance().get(Calendar.DATE);
		  int cycle = 2;
		  return (day % cycle == 0); 
	   }
	
	  /**
	   * Pairs with GetStringConfig in the package-named preferences. Backgrounds stores image file
	   * paths here under BGMAIN and BGPLAY.
	   */
	  public void  SaveStringConfig(Context ctx, String cfgName, String cfgValue){
			SharedPreferences settings = ctx.getSharedPreferences(ctx.getPackageName(), 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(cfgName, cfgValue).commit();
	  }
	  
	  /**
	   * Stores the flag under the fixed key ConfigChecked in the fName file. IsConfigChecked reads
	   * it back and defaults to false.
	   */
	  public void  SaveConfigChecked(Context ctx, String fName, boolean inBool){
			SharedPreferences settings = ctx.getSharedPreferences(fName, 0);
			settings.edit().putBoolean("ConfigChecked", inBool).commit();
	  }
	  
	  public boolean  IsConfigChecked(Context ctx, String fName){
			SharedPreferences settings = ctx.getSharedPreferences(fName, 0);
		 return settings.getBoolean("ConfigChecked", false);
	  }
	  
	  /**
	   * Pairs with GetBoolConfig, which reads false for a key that was never saved.
	   */
	  public void  SaveBoolConfig(Context ctx, String cfgName, boolean inBool){
			SharedPreferences settings = ctx.getSharedPreferences(ctx.getPackageName(), 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(cfgName, inBool).commit();
	  }
	  
		public boolean GetBoolConfig(Context ctx, String cfgName) {
			// Ler o arquivo de configuracao
			SharedPreferences settings = ctx.getSharedPreferences(ctx.getPackageName(), 0);
			return settings.getBoolean(cfgName, false);
		}
}
