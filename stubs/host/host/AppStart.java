// The start (stubs/host): runs the app in its host, Robolectric, as a device would, and prints
// what the first screen shows, the promoted apps coming from the cross-apps server that serves
// stubs/host/crossapps. Run: mvn -q test -Dtest=AppStart
package host;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.gallanex.activity.MainActivity;
import com.gallanex.custom.HomeFragment;
import com.gallanex.util.PathConstants;
import com.voiceeffect.changevoice.voiceconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        CrossAppsServer apps = new CrossAppsServer(new File("stubs/host/crossapps"));
        PathConstants.UPDATE_URL = apps.url("cross_apps.txt");
        MainActivity activity = Device.launch().get();
        HomeFragment home = Device.home(activity);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        System.out.println("== " + activity.getString(R.string.app_name) + " ==");
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.tvTitleHome)).getText());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            Fragment page = home.getPageFragment(i);
            System.out.println("tab " + i + ": " + (page == null ? "-" : page.getClass().getSimpleName())
                    + (tabs.getTabAt(i).isSelected() ? "  [selected]" : ""));
        }
        Fragment record = home.getPageFragment(1);
        System.out.println("record time: " + ((TextView) record.getView().findViewById(R.id.tvTimeRecord)).getText());
        System.out.println("record button: " + (record.getView().findViewById(R.id.ivRecord).isShown() ? "shown" : "hidden"));
        TextView[] slots = {activity.findViewById(R.id.tvApp1), activity.findViewById(R.id.tvApp2), activity.findViewById(R.id.tvApp3)};
        Device.idleUntil(() -> slots[0].length() > 0, 10000);
        apps.close();
        for (TextView slot : slots) {
            System.out.println("promoted app: " + slot.getText());
        }
    }
}
