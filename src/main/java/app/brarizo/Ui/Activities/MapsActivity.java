/*
 * A single LatLng, point, is set from the extras, replaced on each map tap and returned when the
 * button is pressed. The map loads asynchronously, so the marker and the tap handling exist only
 * once onMapReady has run.
 */
package app.brarizo.Ui.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.brarizo.Manager.AppLanguage;
import app.brarizo.R;

/**
 * Picks a point: the map opens centred on the "latitude"/"longitude" extras, a tap on it moves the
 * point, and confirming returns the point under the same keys.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private LatLng point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_maps);
        // Missing extras default to 0.0 and 0.0.
        point = new LatLng(getIntent().getDoubleExtra("latitude", 0.0), getIntent().getDoubleExtra("longitude", 0.0));
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // If the button is pressed before the map is ready, the starting point is returned
        // unchanged.
        findViewById(R.id.btnAction).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("latitude", point.latitude);
            data.putExtra("longitude", point.longitude);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The marker is local but captured by the tap listener, which moves it together with
        // point.
        Marker marker = googleMap.addMarker(new MarkerOptions().position(point));
        // The camera jumps to the point at zoom level 15 with no animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
        googleMap.setOnMapClickListener(latLng -> {
            point = latLng;
            marker.setPosition(latLng);
        });
    }
}
