/*
 * Lists 114 suras and marks each as downloaded by checking for an mp3 file in the app's external
 * files directory, then plays one through the MediaPlayer held in PlayerHolder.instance. onCreate
 * builds the list, hands this activity to the button listener classes, and restores the title,
 * times and seek bar if that player is already playing. playSura resets the shared player,
 * prepares the file synchronously, starts it, and posts progressUpdater, which refreshes the
 * position every second through handler. If playSura fails outside its inner guarded blocks, it
 * rebuilds the player and retries up to two times.
 */
package com.alrorex.quran;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alrorex.prayertime.R;

import app.ads.PrayerTimes;
import app.quran.player.PlayerHolder;
import app.quran.player.PlayPauseListener;
import app.quran.player.SeekBackListener;
import app.quran.player.SeekForwardListener;
import app.quran.player.StartPlaybackListener;
import app.quran.player.SuraAdapter;
import app.quran.player.SuraItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class MediaActivity extends Activity {

    public ImageView pauseButton;
    public ImageView backButton;
    public ImageView forwardButton;
    public ImageView rewindButton;
    public TextView startTimeText;
    public TextView endTimeText;
    /**
     * Both values are in milliseconds; the seek bar's max and progress use them directly.
     */
    public double positionMs = 0.0;
    public double durationMs = 0.0;
    public SuraAdapter suraAdapter;
    public String currentSuraName;
    public String currentPath;
    /**
     * Both skip steps are 5000 ms; nothing inside this class reads them.
     */
    public int skipForwardMs = 5000;
    public int skipBackMs = 5000;

    public Handler handler = new Handler();
    public TextView titleText;
    /**
     * Counts player rebuilds in playSura. A successful play resets it to 0.
     */
    public int retryCount = 0;

    /**
     * Refreshes the position text and seek bar once a second. Any exception ends the loop, because
     * the next post is skipped; onDestroy ends it too.
     */
    public Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            try {
                positionMs = PlayerHolder.instance.mediaPlayer.getCurrentPosition();
                // Example: 125000 ms gives minutes 2 and seconds 125 - 120 = 5, shown as 02:05.
                // Minutes are not wrapped into hours, so 3725000 ms shows as 62:05.
                startTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) positionMs),
                        TimeUnit.MILLISECONDS.toSeconds((long) positionMs) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) positionMs))));
                seekBar.setProgress((int) positionMs);
                handler.postDelayed(this, 1000);
            } catch (Exception ex) {
            }
        }

    };

    public SeekBar seekBar;

    public void playSura(String title, String path) {
        currentSuraName = title;
        currentPath = path;
        titleText.setText(title);
        try {
            PlayerHolder.instance.statusText = title;
            PlayerHolder.instance.currentPath = path;
            // Stops and resets whatever the shared player was doing. Errors are ignored; a null
            // player makes reset throw, and this block catches that.
            try {
                if (PlayerHolder.instance.mediaPlayer != null) {
                    if (PlayerHolder.instance.mediaPlayer.isPlaying())
                        PlayerHolder.instance.mediaPlayer.stop();
                }
                PlayerHolder.instance.mediaPlayer.reset();
            } catch (Exception ex) {
            }
            // Failures in loading, preparing or starting are swallowed, so the method still goes
            // on to read position and duration.
            try {
                PlayerHolder.instance.mediaPlayer.setDataSource(path);
                PlayerHolder.instance.mediaPlayer.prepare();
                PlayerHolder.instance.mediaPlayer.start();
            } catch (Exception ex2) {
            }
            // An exception from here on, for example when the shared player is null, goes to the
            // retry handler below.
            positionMs = PlayerHolder.instance.mediaPlayer.getCurrentPosition();
            durationMs = PlayerHolder.instance.mediaPlayer.getDuration();
            seekBar.setMax((int) durationMs);
            String duration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) durationMs),
                    TimeUnit.MILLISECONDS.toSeconds((long) durationMs) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) durationMs)));
            endTimeText.setText(duration);
            startTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) positionMs),
                    TimeUnit.MILLISECONDS.toSeconds((long) positionMs) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) positionMs))));
            suraAdapter.updateDuration(duration);
            seekBar.setProgress((int) positionMs);
            handler.postDelayed(progressUpdater, 1000);
            pauseButton.setImageResource(R.drawable.pause);
            retryCount = 0;
        } catch (Exception ex2) {
            try {
                if (retryCount < 2) {
                    retryCount++;
                    try {
                        if (PlayerHolder.instance.mediaPlayer != null) {
                            if (PlayerHolder.instance.mediaPlayer.isPlaying())
                                PlayerHolder.instance.mediaPlayer.stop();
                        }
                        PlayerHolder.instance.mediaPlayer.reset();
                    } catch (Exception ex) {
                    }
                    PlayerHolder.instance.mediaPlayer = null;
                    PlayerHolder.instance.initPlayer();
                    playSura(title, path);
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);

        forwardButton = (ImageView) findViewById(R.id.buttonForward);
        pauseButton = (ImageView) findViewById(R.id.buttonPause);
        backButton = (ImageView) findViewById(R.id.buttonBack);
        rewindButton = (ImageView) findViewById(R.id.buttonRewind);
        startTimeText = (TextView) findViewById(R.id.startTime);
        endTimeText = (TextView) findViewById(R.id.endTime);
        titleText = (TextView) findViewById(R.id.playTitle);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // The shared player is set up before the seek bar listener, whose initializer reads it.
        PlayerHolder.instance.initPlayer();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int seekPosition = 0;

            {
                try {
                    if (PlayerHolder.instance.mediaPlayer != null && PlayerHolder.instance.mediaPlayer.isPlaying())
                        seekPosition = PlayerHolder.instance.mediaPlayer.getCurrentPosition();
                } catch (Exception ex) {
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // The player moves only when the drag ends, to the last progress value
                    // recorded.
                    PlayerHolder.instance.mediaPlayer.seekTo(seekPosition);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // fromUser is not checked, so progress that progressUpdater sets in code also
                // updates seekPosition.
                seekPosition = progress;
            }
        });

        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ListView playList = (ListView) findViewById(R.id.playList);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        String path = getExternalFilesDir(null).getPath() + "/";

        // Index i holds sura i + 1. suraSizes must have the same 114 entries in the same order.
        String[] suraNames = new String[]{
                "Al-Fatiha",
                "Al-Baqarah",//2
                "Al-Imran",
                "An-Nisa",//4
                "Al-Maidah",//5
                "Al-Anam",
                "Al-Araf",
                "Al-Anfal",
                "At-Tawbah",//9
                "Yunes",//10
                "Hud",
                "Youssouf",
                "Ar-Rad",
                "Ibrahim",
                "Al-Hijr",
                "An-Nahl",
                "Al-Isra",
                "Al-Kahf",
                "Maryam",
                "Ta-Ha",
                "Al-Anbiya",
                "Al-Hajj",
                "Al-Mouminoune",
                "An-Nour",
                "Al-Furqane",
                "Ash-Shuara",
                "An-Naml",
                "Al-Qasas",
                "Al-Ankabut",
                "Ar-Rum",
                "Luqman",
                "As-Sajda",
                "Al-Ahzab",
                "Saba",
                "Fatir",
                "Ya-Sin",
                "As-Saffat",
                "Sad",
                "Az-Zumar",
                "Ghafir",
                "Fussilat",
                "Ash-shoura",
                "Azzukhruf",
                "Ad-Dukhan",
                "Al-Jathya",
                "Al-Ahqaf",
                "Muhammad",
                "Al-Fath",
                "Al.Hujurat",
                "Qaf",
                "Ad-Dariyat",
                "At-Tur",
                "An-Najm",
                "Al-Qamar",//54
                "Ar-Rahman",
                "Al-WAQI",
                "Al-Hadid",
                "Al-Mujadalah",
                "Al-Hashr",
                "Al-Mumtahanah",
                "As-Saff",
                "Al-Jumua",
                "Al-Munafiqun",
                "At-Tagabun",
                "At-Talaq",
                "At-Tahrim",
                "Al-Mulk",
                "Al-Qalam",
                "Al-Haqqah",
                "Al-Ma arij",
                "Nuh",
                "Al-Jinn",
                "Al-Muzzammil",//73
                "Al-Muddattir",//74
                "Al-Qiyamah",//75
                "Al-Insan",//76
                "Al-Mursalate",//77
                "An-Naba",
                "An-Naziate",
                "Abasa",
                "At-Takwir",
                "Al-Infitar",//82
                "Al-Mutaffifine",//83
                "Al-Inshiqaq",//84
                "Al-Buraj",
                "At-Taroq",
                "Al-Ala",
                "Al-Gasiyah",
                "Al-Fajr",
                "Al-Balad",
                "Ash-Shams",
                "Al-Layl",
                "Ad-Duha",
                "As-Sarh",
                "At-Tin",
                "Al-Alaq",
                "Al-Qadr",
                "Al-Bayyinah",
                "Az-Zalzalah",//99
                "Al-Adiyate",//100
                "Al-Qariah",
                "At-Takathur",
                "Al-Asr",
                "Al-Humazah ",
                "Al-Fil",
                "Quraysh",
                "Al-Maun",
                "Al-Kawtar",
                "Al-Kafiroune",
                "An-Nasr",
                "Al-Masad",
                "Al-Ikhlas",
                "Al-Falaq",
                "An-Nass"
        };
        // Expected file sizes in bytes, in the same order as suraNames. The loop compares them
        // with each file's length and replaces them with the real length when the file exists.
        double[] suraSizes = new double[]{658817, 98157827, 20166870, 22593538, 22068165, 23481281,
                25924461, 11208536, 19158120, 13315457/*10*/, 16105752, 15854350, 7775826, 7620136,/*14*/
                5782160, 13250464,/*16*/ 13006794, 12058235,/*18*/ 8443933, 10727662,/*20*/
                9438258, 10234679, 9019463,/*23*/ 10331019, 6664054, 10482320,/*26*/
                8660018, 11087316, 8448740,/*29*/ 6785889, 4559839, 2977027,/*32*/
                11428371, 7077834, 6207016,/*35*/ 5597840, 7975192, 6296668,/*38*/
                10321615, 10122666, 8025974,/*41*/ 7263408, 7075953, 2969713,/*44*/
                4077096, 6605749, 5506934,/*47*/ 5468900, 3429886, 3883372,/*50*/
                3713262, 3059574, 3415048,/*53*/ 3488400, 3994131, 4121399/*56*/,
                5495980, 4889608, 4326408,/*59*/ 3405435, 2034738, 1538646,/*62*/
                1684728, 2116476, 2625339,/*65*/ 2447082, 3149249, 2954898,/*68*/
                2639968, 2069247, 2078016/*71*/, 2389189, 1847935, 2366623,/*74*/
                1482014, 2299542, 1908961,/*77*/ 2044786, 1837490, 1453796,/*80*/
                1046919, 841703, 1770170,/*83*/ 1046265, 1037906, 648159,/*86*/
                680968, 890784, 1347404,/*89*/ 727571, 571254, 721510,/*92*/
                427058, 275339, 355587/*95*/, 644397, 292266, 893083,/*98*/
                367708, 417445, 378784,/*101*/ 323195, 173775, 357259,/*104*/
                265099, 248172, 293520/*107*/, 156221, 316090, 219541,/*110*/
                262173, 152041, 222049,/*113*/ 937332/*114*/};
        String sizeText;
        ArrayList<SuraItem> suraList = new ArrayList<SuraItem>();
        for (int i = 0; i < 114; i++) {
            String content = path + suraNames[i] + ".mp3";
            File f = new File(content);
            SuraItem item = new SuraItem();
            // Index 0 gives fileId 001 and index 113 gives 114.
            item.fileId = String.format("%03d", i + 1);
            item.title = suraNames[i];
            // A missing file has length 0 and is skipped here. A file shorter than its expected
            // size is deleted, so exists() below returns false and the item is not marked as
            // downloaded.
            if (f.length() > 0 && suraSizes[i] > f.length()) {
                f.delete();
            }
            if (f.exists()) {
                item.downloaded = true;
                suraSizes[i] = f.length();
                // A throwaway MediaPlayer is prepared only to read the duration and is released on
                // both the success and failure paths. A zero duration unmarks the item but still
                // sets its duration text.
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(f.getPath());
                    mp.prepare();
                    int millSecond = mp.getDuration();
                    if (millSecond == 0)
                        item.downloaded = false;
                    String duration = String.format("Duration: %02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) millSecond),
                            TimeUnit.MILLISECONDS.toSeconds((long) millSecond) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) millSecond)));
                    item.duration = duration;
                    mp.release();
                } catch (Exception ex) {
                    item.downloaded = false;
                    mp.release();
                }
            } else {
                item.downloaded = false;
            }
            // Example: 98157827 / 1024 / 1024 = 93.61, then times 10, rounded and divided by 10
            // gives 93.6 MB. 658817 bytes gives 643.4 KB.
            if (suraSizes[i] >= (1024 * 1024)) {
                sizeText = (Math.round(suraSizes[i] / 1024 / 1024 * 10) / 10.0) + " MB";
            } else {
                sizeText = (Math.round(suraSizes[i] / 1024 * 10) / 10.0) + " KB";
            }
            item.size = sizeText;
            suraList.add(item);
        }
        suraAdapter = new SuraAdapter(this, inflater, R.layout.row_sura,
                suraList, "001", "001");
        playList.setAdapter(suraAdapter);
        // Each button listener receives this activity, so it can reach playSura and the public
        // fields.
        pauseButton.setOnClickListener(new PlayPauseListener(this));
        backButton.setOnClickListener(new StartPlaybackListener(this));
        forwardButton.setOnClickListener(new SeekForwardListener(this));
        rewindButton.setOnClickListener(new SeekBackListener(this));
        try {
            boolean active = false;
            try {
                if (PlayerHolder.instance.mediaPlayer != null) {
                    if (PlayerHolder.instance.mediaPlayer.isPlaying()) {
                        active = true;
                    }
                }
            } catch (Exception ex) {
            }
            // Rebuilds the screen from the shared player with the same formatting as playSura,
            // without touching retryCount.
            if (active) {
                currentSuraName = PlayerHolder.instance.statusText;
                currentPath = PlayerHolder.instance.currentPath;
                titleText.setText(currentSuraName);
                positionMs = PlayerHolder.instance.mediaPlayer.getCurrentPosition();
                durationMs = PlayerHolder.instance.mediaPlayer.getDuration();
                seekBar.setMax((int) durationMs);
                String duration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) durationMs),
                        TimeUnit.MILLISECONDS.toSeconds((long) durationMs) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) durationMs)));
                endTimeText.setText(duration);
                startTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) positionMs),
                        TimeUnit.MILLISECONDS.toSeconds((long) positionMs) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) positionMs))));
                suraAdapter.updateDuration(duration);
                seekBar.setProgress((int) positionMs);
                handler.postDelayed(progressUpdater, 1000);
                pauseButton.setImageResource(R.drawable.pause);
            }
        } catch (Exception ex) {
        }
        // Because of the short-circuit, checkStoragePermission runs, and may raise a permission
        // request, only when the first call returns true.
        if (!d.c.b.b.a.j() || !checkStoragePermission()) {
            Toast.makeText(this, "Need access to the external storage to save sura. However, you can listen from streaming.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true below API 23 or when write access is already granted. Otherwise it requests
     * write and read access with request code 1 and returns false; the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean checkStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            for (int i = 0; i < 2; i++) {
                if (TextUtils.isEmpty(permissions[i])) {
                    throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions)
                            + " must not contain null or empty values");
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (this instanceof ActivityCompat.RequestPermissionsRequestCodeValidator) {
                    ((ActivityCompat.RequestPermissionsRequestCodeValidator) this).validateRequestPermissionsRequestCode(1);
                }
                requestPermissions(permissions, 1);
            } else if (this instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                new Handler(Looper.getMainLooper()).post(new c.i.b.a(permissions, this, 1));
            }
        } else {
            //permission is automatically granted on sdk<23 upon installation
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the write permission, decides whether the prompt is shown.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Please click to download and play the sura now.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PrayerTimes.shared.hideSystemUi(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the progress refresh stops here. The player in PlayerHolder is left as it is.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            PrayerTimes.shared.hideSystemUi(this);
        }
    }

    /**
     * Builds the same directory plus title plus .mp3 path as onCreate, so Al-Fatiha maps to
     * Al-Fatiha.mp3. Only existence is checked here, not size. On false, the caller has to handle
     * the missing file.
     */
    public boolean playIfDownloaded(String title) {
        File file = new File(getExternalFilesDir(null), title + ".mp3");
        if (file.exists()) {
            playSura(title, file.getPath());
            return true;
        } else return false;
    }
}
