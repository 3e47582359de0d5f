/*
 * Lists suras, each row showing a numbered title, duration, size and a play or download icon. A
 * tap plays a sura that playIfDownloaded accepts. Otherwise, when the network is up, it shows the
 * row's progress bar and starts a DownloadTask, which asks the site for an mp3 URL, saves the file
 * in the app's external files directory and reports percentages to that bar. The flags, indices,
 * connection and progress views are adapter fields shared by the row listeners and the task. A
 * long press on a downloaded row opens a dialog, whose choice comes back through onResult.
 */
package app.quran.player;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.prayertime.R;
import com.alrorex.quran.MediaActivity;

import app.ads.DialogCallback;
import app.ads.JsonRequester;
import app.ads.PrayerTimes;

import app.util.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SuraAdapter extends ArrayAdapter<SuraItem> implements DialogCallback{
	public String logTag = "@PlayListAdapter";
	public ArrayList<SuraItem> items;
	public LayoutInflater inflater;
	public MediaActivity activity;
	/**
	 * Holder of whichever row getView bound last; each row keeps its own holder in its view tag.
	 */
	public ViewHolder holder;
	public String category;
	public String dirName;
	/**
	 * Kept on the adapter so onResult can disconnect a running transfer; null between downloads.
	 */
	public HttpURLConnection connection;
	/**
	 * One flag for every task of this adapter: onPreExecute sets it and a complete save clears it.
	 */
	public boolean downloading = false;
	/**
	 * Row being downloaded, or -1 when none. DownloadTask takes it when made, updateDuration reads
	 * it.
	 */
	public int downloadIndex = -1;
	public int selectedIndex = -1;
	public TextView progressText;
	public ProgressBar progressBar;
	/**
	 * Progress area of the last tapped row, set by the click listener before handleItemClick reads
	 * it.
	 */
	public RelativeLayout rowProgressLayout;
	
	/**
	 * Fetches the URL and copies the file in doInBackground, then marks the row or starts playback
	 * in onPostExecute.
	 */
	public class DownloadTask extends AsyncTask<String, Integer, Void> {
		public String downloadUrl;
		// This task's row, as a tap on another row changes downloadIndex meanwhile.
		public int index = downloadIndex;
		
		@Override
		public Void doInBackground(String... texts) {
	           try{
	        	    JSONObject json = null;
	    			ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
	    			postValues.add(new BasicNameValuePair("dir_id",dirName));
	    			postValues.add(new BasicNameValuePair("file_id",items.get(index).fileId));
	    			// POSTs dir_id and file_id; only a reply with success equal to 1 goes on, and
	    			// its url field is where the mp3 is fetched from.
	    			json = JsonRequester.instance.requestJson(logTag, PrayerTimes.shared.siteUrl, "POST", postValues);
	    			if(!(json == null) && !json.isNull("success") && json.getInt("success") == 1){
	    			    json.getString("message").trim();
	    				downloadUrl = json.getString("url").trim();
	    				// Without permission or mounted storage nothing is written and downloading
	    				// stays true.
	    				if(activity.checkStoragePermission() && PermissionUtil.canWriteStorage() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ){
	    					// Title plus .mp3 in the app's external files directory, the same path
	    					// that onResult deletes.
	    					File suraFile = new File(activity.getExternalFilesDir(null), items.get(index).title + ".mp3"); 
	    					suraFile.createNewFile();
	    					try
	    					{
		    				    URL url = new URL(downloadUrl);
		    					connection = (HttpURLConnection) url.openConnection();
		    					connection.connect();
		    					InputStream input = connection.getInputStream();
		    					FileOutputStream output = new FileOutputStream(suraFile);
		    					long total = connection.getContentLength();
		    					byte data[] = new byte[128 * 1024];
		    					long progress = 0;
		    					int count;
		    				
		    					while((count = input.read(data)) > 0) {
		               			    progress += count;
		               			    // the percentage is only known when the server sends a content length
		               			    if (total > 0) {
		               			        // Computed in long, so 65536 of 262144 bytes gives 25
		               			        // without int overflow on large files.
		               			        publishProgress((int)(progress * 100 / total));
		               			    }
		    						output.write(data, 0, count);
		    					}
		    					output.close();
		    					connection.disconnect();
		    					connection = null;
		    					// Cleared only when the file was saved without an error. Otherwise
		    					// downloading stays true and onPostExecute takes the playSura branch.
		    					downloading = false;
	    					}catch(Exception ex){
	    						// The partial file is dropped, so it is not taken as downloaded.
	    						suraFile.delete();
	    					}
	    				}
	    		    }
	           }catch(final Exception e){
	          }
	            return null;
		}
		@Override
		public void onPreExecute(){
		    try {
		    	downloading = true;
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		@Override
		public void onProgressUpdate(Integer... values){
			progressText.setText(values[0] + "%");
			progressBar.setProgress(values[0]);
		}
		
		@Override
	    public void onPostExecute(Void unused) {
	        try {
	     		// downloading is false only after the file was saved. In that case the row is
	     		// marked downloaded and redrawn.
	     		if(!downloading){
		        	   Toast.makeText(activity, "Download is complteded", Toast.LENGTH_LONG).show();
		        	   if(index > -1){
		        		   try{
		        			   items.get(index).downloaded = true;
		        		   }catch(Exception e){}
		        		   notifyDataSetChanged();
		        	   }
		        } else {
		        	// Reached after any failed step, so playback starts from downloadUrl instead
		        	// of a saved file.
		        	activity.playSura(items.get(index).title, downloadUrl);
		        }
	        } catch (Exception e) {
	        }

	    }
	}

	/**
	 * Marks the row in downloadIndex as downloaded, with the given duration; after a tap on a
	 * playable row the index is -1 and nothing changes.
	 */
	public void updateDuration(String duration){
		if(downloadIndex > -1){
			items.get(downloadIndex).duration = "Duration: " + duration;
			try{
				items.get(downloadIndex).downloaded = true;
			}catch(Exception e){}
			this.notifyDataSetChanged();
		}
	}
	
	public SuraAdapter(MediaActivity activity, LayoutInflater inflater, int textViewResourceId, ArrayList<SuraItem> objects, String dirName, String category) {
		super(activity, textViewResourceId, objects);
		this.items = objects;
		this.activity = activity;
		this.inflater = inflater;
		this.dirName = dirName;
		this.category = category;
		this.downloading = false;
	}

	/**
	 * Rebinds text, icon, id and listeners on every call, so a recycled convertView shows its new
	 * position.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = this.inflater.inflate(R.layout.row_sura, null);
			this.holder = new ViewHolder();
			this.holder.titleView = (TextView) view.findViewById(R.id.playTitle);
			this.holder.durationView = (TextView) view.findViewById(R.id.duration);
			this.holder.statusIcon = (ImageView) view.findViewById(R.id.statusIcon);
			this.holder.progressInfo = (RelativeLayout) view.findViewById(R.id.progressBarInfo);
			view.setTag(holder);
		} else {
			this.holder = (ViewHolder) view.getTag();
		}
		if (this.items.size() > 0) {
			try {
				SuraItem item = this.items.get(position);
				// Numbers rows from 1 with three digits: position 0 titled X shows as 001. X, and
				// position 11 as 012.
				this.holder.titleView.setText(String.format("%03d", position + 1) + ". " + item.title);
				this.holder.durationView.setText(Html.fromHtml(item.duration + "\tSize: " + item.size));
				this.holder.statusIcon.setVisibility(View.VISIBLE);
				
				if(item.downloaded)
					this.holder.statusIcon.setImageResource(R.drawable.play);
				else
					this.holder.statusIcon.setImageResource(R.drawable.download);
				
				// Every redraw hides the progress area, including the redraw that a finished
				// download triggers.
				this.holder.progressInfo.setVisibility(View.INVISIBLE);
				
				// Listeners read this id back through getId as the row index.
				view.setId(position);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Relies on the row layout: the progress RelativeLayout is the second
							// child of the row's first LinearLayout.
							LinearLayout parent = (LinearLayout)((LinearLayout) v).getChildAt(0);
							rowProgressLayout = (RelativeLayout)parent.getChildAt(1);							
							handleItemClick(SuraAdapter.this, v.getId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				view.setOnLongClickListener(new View.OnLongClickListener(){

					@Override
					public boolean onLongClick(View v) {
						try {
							SuraAdapter.this.selectedIndex = v.getId();

							// Offers deletion only for downloaded rows other than the one in
							// downloadIndex.
							if(SuraAdapter.this.selectedIndex != SuraAdapter.this.downloadIndex && SuraAdapter.this.items.get(SuraAdapter.this.selectedIndex).downloaded){
								final String actions[] = {"Delete", "Back"};
								PrayerTimes.shared.showDialog(activity, "Warning", "Do you want to delete Sura " + SuraAdapter.this.items.get(SuraAdapter.this.selectedIndex).title + "?", actions, SuraAdapter.this);
							}						
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return view;
	}
	/**
	 * Plays the row when playIfDownloaded returns true; otherwise starts a download if the network
	 * is connected, or shows a toast if it is not.
	 */
	public static void handleItemClick(final SuraAdapter that, int index) {
		SuraItem item = that.items.get(index);
		// Cleared first, so a tap on a playable row leaves no row marked for updateDuration.
		that.downloadIndex = -1;
		if (!that.activity.playIfDownloaded(item.title)) {
			if ( PrayerTimes.shared.isNetworkConnected(that.activity)) {
				// Set before the task is made, as DownloadTask copies it into index when
				// constructed: a tap on row 3 gives a task for row 3 even if later taps reset the
				// field.
				that.downloadIndex = index;
				// The second child is hidden and the first shown; that first child holds the bar
				// at index 0 and the percent text at index 1.
				that.rowProgressLayout.getChildAt(1).setVisibility(View.INVISIBLE);
				that.rowProgressLayout.getChildAt(0).setVisibility(View.VISIBLE);

				that.progressText = (TextView)((RelativeLayout)that.rowProgressLayout.getChildAt(0)).getChildAt(1);
				that.progressBar = (ProgressBar)((RelativeLayout)that.rowProgressLayout.getChildAt(0)).getChildAt(0);
				
				that.progressText.setText("0 %");
				that.progressBar.setProgress(0);
				
				// begin download
				that.new DownloadTask().execute(that.dirName, that.category, item.fileId, item.title);
			} else {
				Toast.makeText(that.activity, "Internet is not connected", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class ViewHolder {
		public TextView titleView;
		public TextView durationView;
		public ImageView statusIcon;
		public RelativeLayout progressInfo;
	}

	/**
	 * Takes the dialog choice; Delete removes the long-pressed row's file and clears its flag, and
	 * any other unmatched text returns without a redraw.
	 */
	@Override
	public void onResult(Object obj) {
		try{
			if(obj.toString().equals("Delete")){
				File delFile = new File(activity.getExternalFilesDir(null), this.items.get(this.selectedIndex).title + ".mp3");
				delFile.delete();
				this.items.get(this.selectedIndex).downloaded = false;
				Toast.makeText(activity, "Sura " + this.items.get(this.selectedIndex).title + " has been deleted suceesfully.", Toast.LENGTH_SHORT).show();
			} else if(obj.toString().equals("Cancel Download")) {
				try{
					if (this.connection != null){
						this.connection.disconnect();
						this.connection = null;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				File delFile = new File(activity.getExternalFilesDir(null), this.items.get(this.selectedIndex).title + ".mp3");
				delFile.delete();
				this.items.get(this.selectedIndex).downloaded = false;
				Toast.makeText(activity, "Sura " + this.items.get(this.selectedIndex).title + " is not downloaded completely.", Toast.LENGTH_SHORT).show();
			} else {
				return;
			}
			this.notifyDataSetChanged();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
