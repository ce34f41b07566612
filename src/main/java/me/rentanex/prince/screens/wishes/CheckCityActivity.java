package me.rentanex.prince.screens.wishes;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;

import java.util.ArrayList;

import me.rentanex.prince.R;
import me.rentanex.prince.model.City;
import me.rentanex.prince.screens.base.BaseActivity;

/**
 * Lists the cities given as the extra; the tapped one is stored as "City" and answered with
 * RESULT_TELEPORT, so the wishes are loaded around it and the server is told the new location.
 */
public class CheckCityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_city);

        @SuppressWarnings("unchecked")
        final ArrayList<City> cities = (ArrayList<City>) IntentMaster.getExtra(this);

        // Names are added in list order, so a row's position also indexes cities.
        final ArrayList<String> names = new ArrayList<>();
        for (City city : cities) {
            names.add(city.getName());
        }

        final ListView vList = (ListView) findViewById(R.id.vList);
        vList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        vList.setOnItemClickListener((parent, view, position, id) -> {
            DataManager.getInstance().save("City", cities.get(position));
            // Dropped so that the reload posts the settings with the city's location.
            DataManager.getInstance().remove("UserSettings");

            // Back without a tap ends with the default RESULT_CANCELED, and nothing is stored.
            setResult(WishesFragment.RESULT_TELEPORT);
            finish();
        });
    }
}
