/*
 * Lets the user pick two background images, one for the main screen and one for the player, and
 * turn online photos on or off. All three settings are stored through ConfigTasks in the
 * preferences named after the package. StartUI decodes the saved BGMAIN and BGPLAY paths onto two
 * image buttons and falls back to bundled drawables when a path cannot be decoded. Tapping a
 * button opens the system image chooser with request code 101 or 102. onActivityResult then turns
 * the returned content Uri into a file path via getPath, saves it under the matching key and
 * redraws that button. A banner ad is added to the bottom layout when the screen is built.
 */
package tcc.android.frp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class Backgrounds extends Activity {
	final String AdID = "ca-app-pub-0000000000000000/0000000000";
	private ImageButton ibPhotoMain;
	private ImageButton ibPhotoPlay;
	private CheckBox cbBackgrounds;
	/**
	 * ConfigTasks holds no fields, so one instance serves every call; each call reads or writes
	 * the preferences directly.
	 */
	ConfigTasks ct = new ConfigTasks();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backgrounds);
		StartUI();
	}
	
	@Override
	public void onBackPressed() {                  
		// Back simply finishes the screen; any image that was picked has already been saved in
		// onActivityResult.
		super.finish();
	}
	
	private void StartUI(){
		ibPhotoMain = (ImageButton) findViewById(R.id.ibPhotoMain);
		ibPhotoPlay = (ImageButton) findViewById(R.id.ibPhotoPlay);
		
		String fileMain = ct.GetStringConfig(this, "BGMAIN");
		Drawable dMain = ct.FiletoDrawable(this, fileMain);
		// A stored path that can no longer be decoded is cleared to an empty string, so the
		// bundled image is shown and the stale path is not kept.
		if (dMain != null){
			ibPhotoMain.setBackgroundDrawable(dMain);
		}else{
			ibPhotoMain.setBackgroundResource(R.drawable.bg_main);
			ct.SaveStringConfig(this, "BGMAIN", "");
		}
		
		String filePlay = ct.GetStringConfig(this, "BGPLAY");
		Drawable dPlay = ct.FiletoDrawable(this, filePlay);
		if (dPlay != null){
			ibPhotoPlay.setBackgroundDrawable(dPlay);
		}else{
			ct.SaveStringConfig(this, "BGPLAY", "");
			ibPhotoPlay.setBackgroundResource(R.drawable.bg_player);
		}
		
		// Botao para troca a foto
		ibPhotoMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Request code 101 selects the BGMAIN branch in onActivityResult; 102 selects
		        // BGPLAY.
		        LoadList(101);
			}
		});

		// Botao para troca a foto
		ibPhotoPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        LoadList(102);
			}
		});

		// Fotos online: OK na confirmacao grava OnlinePhotos, desmarcar grava false
		cbBackgrounds = (CheckBox) findViewById(R.id.cbBackgrounds);
		// A key that was never saved reads as false, which leaves the box unchecked.
		cbBackgrounds.setChecked(ct.GetBoolConfig(this, "OnlinePhotos"));
		cbBackgrounds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener sees the state after the toggle. Checking only opens the
				// confirmation, and the flag becomes true when OK is pressed. Unchecking saves
				// false at once.
				if (cbBackgrounds.isChecked()) {
					BackgroundsMessageBox(getString(R.string.onlinephotos));
				} else {
					ct.SaveBoolConfig(Backgrounds.this, "OnlinePhotos", false);
				}
			}
		});

		// Pegando referencia do linearLayout
		LinearLayout AdLayout = (LinearLayout) this
				.findViewById(R.id.linearLayoutAd);

		// Ativando o Anuncio
		AdOn(AdID, AdLayout);
	}
	
	/* Mostrar mensagem Toast. */
	private void ToastMsg(String inMessage) {
		Toast msg = Toast.makeText(this, inMessage, Toast.LENGTH_LONG);
		// The default offsets are halved and applied relative to the centre of the screen.
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}

	/*
	 * Metodo que configura e ativa a publicacao de anuncios (AdMob).
	 */
	private void AdOn(String adID, LinearLayout main) {
		// Configurar o AdMob - Anuncios
		// Cria a view de anuncio do admob e inclui no layout
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		// ID do editor
		adView.setAdUnitId(adID);
		adView.setClipChildren(true);
		main.addView(adView);

		// Cria objeto para obter o anuncio
		AdRequest request = new AdRequest.Builder()
				.build();

		// cria anuncio
		adView.loadAd(request);
	}

    /*
     * Mensagem de confirmacao
     */
    public void BackgroundsMessageBox(String inMessage) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so neither Back nor a touch outside can close it. The user must press OK
        // or Cancel, which keeps the checkbox and the saved flag in step.
        builder.setMessage(inMessage).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int id) {
        		ct.SaveBoolConfig(Backgrounds.this, "OnlinePhotos", true);
        		ToastMsg(getString(R.string.cbchange));
        	}
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int id) {    
        		// setChecked does not fire the OnClickListener, so unticking here saves nothing
        		// and the stored flag keeps its previous value.
        		cbBackgrounds.setChecked(false);
        		
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle(getString(R.string.app_name));
        alert.show();
    }
	
	/* Abre o seletor de imagens; rcode indica qual fundo sera trocado. */
	private void LoadList(int rcode) {
		Intent fileintent = new Intent();
		fileintent.setType("image/*");
		fileintent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(
				Intent.createChooser(fileintent, getString(R.string.filemanager)),
				rcode);
	}

	/* Tratamento apos resposta. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Tratamento dos dados.
		if (data != null) {
			Uri selectedFileUri = data.getData();
			try {
				// getPath returns null when the resolver gives no cursor. isEmpty treats null and
				// an empty string alike and sends both to the cannotopen branch.
				String filepath = getPath(selectedFileUri);
				if (!TextUtils.isEmpty(filepath)){
					// Load Image
					File imgFile = new File(filepath);
					if (imgFile.exists()) {
						// carregamento
						try {
							Uri uriImage = Uri.fromFile(imgFile);
							if (uriImage != null) {
								// Field
								switch (requestCode) {
								  case 101: // MAIN
									  // The path is saved before decoding. If decoding fails it is
									  // reset to an empty string, so StartUI shows the bundled
									  // image next time, while the button keeps its current
									  // background for now.
									  ct.SaveStringConfig(this, "BGMAIN", filepath);
									  Drawable dMain = ct.FiletoDrawable(this, filepath);
									  if (dMain != null){
										  ibPhotoMain.setBackgroundDrawable(dMain);
									  }else{
										  ct.SaveStringConfig(this, "BGMAIN", "");
									  }
								     break;
								  case 102: // PLAY
									  ct.SaveStringConfig(this, "BGPLAY", filepath);
									  Drawable dPlay = ct.FiletoDrawable(this, filepath);
									  if (dPlay != null){
										  ibPhotoPlay.setBackgroundDrawable(dPlay);
									  }else{
										  ct.SaveStringConfig(this, "BGPLAY", "");
									  }
								     break;
								}
							}
						} catch (OutOfMemoryError e) {
							ToastMsg(getString(R.string.loaderror));
						}
					}else{
						ToastMsg(getString(R.string.loaderror));
					}
				}else{
					ToastMsg(getString(R.string.cannotopen));
					// Clears the key for the slot that was being changed, so a path that could not
					// be resolved is not reused.
					switch (requestCode) {
					  case 101: // MAIN
						  ct.SaveStringConfig(this, "BGMAIN", "");
					     break;
					  case 102: // PLAY
						  ct.SaveStringConfig(this, "BGPLAY", "");
					     break;
					}
				}
			} catch (Exception e) {
				// Also covers getColumnIndexOrThrow failing when the provider has no DATA column,
				// and reading from a cursor with no rows.
				ToastMsg(getString(R.string.nodatafile));
			}
		} else {
			ToastMsg(getString(R.string.nodatafile));
		}
	}

	/*
	 * Funcao para pegar o caminho e o nome do arquivo usando o objeto URI.
	 */
	public String getPath(Uri uri) {
		// The MediaStore DATA column holds the file system path of an image.
		String[] projection = { MediaStore.Images.Media.DATA };

		for (int i = 0; i < projection.length; i++) {
			Log.e("STRING", projection[i]);
		}
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			// Only the first row is read. When the cursor has no rows, getString throws and
			// onActivityResult reports nodatafile.
			String pathurl = cursor.getString(column_index);
			cursor.close();
			return pathurl;
		} else {
			return null;
		}
	}
	
}
