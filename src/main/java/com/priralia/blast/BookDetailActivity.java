/*
 * Shows the details of one Book passed in the launching Intent under the key "book". onCreate
 * fills the toolbar and text fields, then branches on availability. An available book shows its
 * call number and, when present, its location. An unavailable one reveals the patron name and
 * email rows. The notify button only swaps which icon is visible, and the MediaPlayer created in
 * onCreate is released in onDestroy.
 */
package com.priralia.blast;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.priralia.blast.models.Book;

public class BookDetailActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView bookname;
    private TextView availability;
    private TextView author;
    private TextView call_no;
    private TextView material_type;
    private TextView patron_email;
    private TextView patron_name;
    private TextView location;
    private ImageButton notify_on;
    private ImageButton notify_off;
    private ImageButton fav_on;
    private ImageButton fav_off;

    /**
     * isFavourite drives the favourite buttons and isNotifyOn the notify buttons. Both are private
     * and never set true in this class, so both setters show the "off" button.
     */
    private Boolean isFavourite = false;
    private Boolean isNotifyOn = false;

    PendingIntent pIntent;

    Book book;
    String bookId;

    long futureInMillis;

    Intent resultIntent;
    TaskStackBuilder stackBuilder;
    PendingIntent pendingIntent;
    NotificationCompat.Builder notification;
    AlarmManager alarmManager;
    NotificationManager manager;

    String return_date;
    MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookdetail);

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.bookdetail_page);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        bookname = findViewById(R.id.bookname);
        availability = findViewById(R.id.availability);
        author = findViewById(R.id.author);
        call_no = findViewById(R.id.call_no);
        material_type = findViewById(R.id.material_type);
        patron_email = findViewById(R.id.patron_email);
        patron_name = findViewById(R.id.patron_name);
        location = findViewById(R.id.location);
        notify_off = findViewById(R.id.btn_notify_off);
        notify_on = findViewById(R.id.btn_notify_on);
        fav_on = findViewById(R.id.btn_favourite_on);
        fav_off = findViewById(R.id.btn_favourite_off);

        // Paired with the release in onDestroy, which frees the player's resources when the screen
        // goes away.
        mp = MediaPlayer.create(BookDetailActivity.this, R.raw.s_lifeadd);
        // The launching Intent must carry a Book under "book"; without it book is null and the
        // next line throws.
        book = (Book) getIntent().getSerializableExtra("book");

        bookId = book.getBook_id();
        bookname.setText(book.getTitle());
        author.setText("By " + book.getAuthor());
        material_type.setText(book.getMaterial_Type());
        // Only the value 1 counts as available; every other value, including 0 and negatives,
        // takes the not-available branch.
        if (book.getIs_available() == 1) {
            availability.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAvailable));
            availability.setText("Available");
            call_no.setVisibility(View.VISIBLE);
            call_no.setText("Call No: " + book.getCall_No());
            location.setVisibility(View.VISIBLE);
            // The location row is made visible even when the location is null or empty; in that
            // case its text and colour stay as the layout defines them.
            if (book.getLocation() != null) {
                if (!book.getLocation().isEmpty()) {
                    location.setTextColor(Color.BLACK);
                    location.setText("Location: " + book.getLocation());
                }
            }
            checkFavouriteList();
        } else {
            availability.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorNotAvailable));
            availability.setText("Not available");

            // This only makes the patron rows visible; it sets no text on them, so they show what
            // the layout defines.
            getUserDetail();
            checkFavouriteList();
        }

        // Each tap shows the Toast again, but the tapped button is then hidden, so a second tap
        // needs notify_off to be shown again first.
        notify_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Successfully Added to NotifyList", Toast.LENGTH_LONG).show();


                // Only visibility changes here; isNotifyOn is not updated, and no notification is
                // scheduled in this method.
                notify_on.setVisibility(View.VISIBLE);
                notify_off.setVisibility(View.GONE);
            }
        });
    }

    public void setNotifyButton() {
        if (isNotifyOn) {
            notify_on.setVisibility(View.VISIBLE);
            notify_off.setVisibility(View.GONE);
        } else {
            notify_on.setVisibility(View.GONE);
            notify_off.setVisibility(View.VISIBLE);
        }
    }

    public void setFavouriteButton() {
        if (isFavourite) {
            fav_on.setVisibility(View.VISIBLE);
            fav_off.setVisibility(View.GONE);
        } else {
            fav_on.setVisibility(View.GONE);
            fav_off.setVisibility(View.VISIBLE);
        }
    }

    public void getUserDetail() {
        patron_name.setVisibility(View.VISIBLE);
        patron_email.setVisibility(View.VISIBLE);
    }

    public void checkFavouriteList() {
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the superclass teardown, while the activity is still valid.
        mp.release();
        super.onDestroy();
    }

}
