/*
 * Drives the house screens under Robolectric against a local AppServer whose JSON data the tests
 * read and change directly. Each test starts logged in as 13800000001 on the server and in the app
 * preferences. It launches a screen and waits for its RecyclerView to reach an exact row count. It
 * then clicks rows, dialogs and popups and checks both the shown text and the server's houses or
 * applications arrays. A flow across screens is followed by building each next activity from the
 * intent the previous one started, so the app's own extras are used.
 */
package com.torveza.ui.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.torveza.Await;
import com.torveza.sharedpreferences.Sep;
import com.ysxsoft.lock2.R;

import java.time.Duration;

import appserver.AppServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HouseJobsTest {

    /**
     * A new server is started in every setUp and stopped in tearDown, so no test sees another
     * test's instance.
     */
    private AppServer server;

    @Before
    public void setUp() {
        server = AppServer.start(0).pointAppHere();
        // Every test starts as this member; a test that needs another member calls logIn again
        // before starting any screen.
        logIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the caller on both sides: server.current is the phone the server answers for, and
     * saveLogin stores the same phone in the app preferences, so the two stay consistent.
     */
    private void logIn(String phone) {
        server.current = phone;
        Sep.getInstance().saveLogin(phone, false, true);
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so its views and first
     * requests exist when this returns.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Reads the intent the from activity last fired, asserts its target class, and builds that
     * class from the same intent; it throws if nothing was started.
     */
    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** Row i of a list once it holds n rows (laid out so that its rows are bound). */
    private static View row(Activity a, int listId, int n, int i) {
        return row(a.findViewById(listId), n, i);
    }

    /**
     * Accepts either the RecyclerView itself or a container holding one under fvl_rv, as with the
     * verify fragment's view in the review test.
     */
    private static View row(View list, int n, int i) {
        RecyclerView rv = list instanceof RecyclerView ? (RecyclerView) list : list.findViewById(R.id.fvl_rv);
        // The exact count n also works as a wait for a reload, e.g. after a delete, row(a, id, 2,
        // 0) blocks until a 3-row list has become 2 rows.
        Await.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        // Robolectric does not lay views out by itself; measuring at 1080x8000 and laying out lets
        // the layout manager bind every row that fits, so findViewByPosition returns a view and
        // not null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The popup must still be showing, so calling this after the app dismissed it fails the test.
     */
    private static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    /**
     * Clicks every radio button whose text equals label, then confirm; the confirm button is
     * looked up in the latest popup again, so the choice and the confirm must be in the same open
     * popup.
     */
    private static void pickInPopup(String label) {
        RadioGroup g = popup().findViewById(R.id.pop_radioGroup);
        for (int i = 0; i < g.getChildCount(); i++) {
            if (((RadioButton) g.getChildAt(i)).getText().toString().equals(label)) g.getChildAt(i).performClick();
        }
        popup().findViewById(R.id.pop_sure).performClick();
    }

    /**
     * Linear search by id under the data lock; null once the house is gone, which the delete
     * checks wait on.
     */
    private JSONObject house(int id) {
        synchronized (server.data) {
            for (Object o : server.data.getJSONArray("houses")) if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
            return null;
        }
    }

    /**
     * Last entry of applications; callers record the size first and wait for size + 1, so this is
     * the new one and never an empty array.
     */
    private JSONObject lastApplication() {
        synchronized (server.data) {
            return server.data.getJSONArray("applications").getJSONObject(server.data.getJSONArray("applications").size() - 1);
        }
    }

    /**
     * Moves the main looper's virtual clock forward and runs every task posted for that span, e.g.
     * the 5000 ms before the read button enables.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void myHousesListsTypeValidityAndDefaultAndLongPressDeletes() {
        // Clearing the default house lets the list screen store one; afterwards R1, room 111 and
        // its name are expected.
        Sep.getInstance().saveDefHouseId("");
        MyHouseActivity a = start(MyHouseActivity.class, intent(MyHouseActivity.class));
        View first = row(a, R.id.recyclerView, 3, 0);
        assertEquals("阳光花园", text(first, R.id.place_name));
        assertEquals("1栋1单元101", text(first, R.id.room_name));
        assertEquals("业主", text(first, R.id.shenfentype));
        assertEquals("有效期至：2030-12-31", text(first, R.id.guoqishijian));
        assertEquals("租客", text(row(a, R.id.recyclerView, 3, 1), R.id.shenfentype));
        // Position 2 carries a text, not a member type, in the same field, so the count of 3
        // includes this row; after one delete the count drops to 2.
        assertEquals("提示：长按可删除对应房屋信息，删除后将不能开门", text(row(a, R.id.recyclerView, 3, 2), R.id.shenfentype));
        assertEquals("R1", Sep.getInstance().getDefHouseId());
        assertEquals("111", Sep.getInstance().getDefRoomId());
        assertEquals("1栋1单元101", Sep.getInstance().getDefRoom());

        // Long-pressing the second row opens a confirm dialog; the wait on house(2) shows that
        // this row is house id 2.
        row(a, R.id.recyclerView, 3, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        Await.until(() -> house(2) == null);
        // Waits for the list to reload to 2 rows before the toast is checked.
        row(a, R.id.recyclerView, 2, 0);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void householdMemberDetailsDelegateReviewAndRemove() {
        MyHouseActivity houses = start(MyHouseActivity.class, intent(MyHouseActivity.class));
        row(houses, R.id.recyclerView, 3, 0).findViewById(R.id.householdMsg).performClick();
        HouseholdManagerActivity members = startNext(houses, HouseholdManagerActivity.class);
        // Row 1 of the 2 members is the other member, whose record is house 3 in the later checks.
        View li = row(members, R.id.a_household_rv, 2, 1);
        assertEquals("李四", text(li, R.id.ihm_name));
        assertEquals("家属", text(li, R.id.ihm_type));
        li.performClick();
        HoldDetailActivity detail = startNext(members, HoldDetailActivity.class);
        assertEquals("110101199205061220", text(detail.findViewById(R.id.main), R.id.ahd_IdCard));
        // On another member's details the submit button is hidden, while in the own-details test
        // the edit button is hidden instead.
        assertEquals(View.GONE, detail.findViewById(R.id.submit_house_detail).getVisibility());

        detail.findViewById(R.id.ahd_editMsg).performClick();
        // The setDefHouse option of the edit popup sets premission to 1 on that member's house
        // record.
        popup().findViewById(R.id.setDefHouse).performClick();
        Await.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, house(3).getIntValue("premission"));
        // Without this reset the next wait would pass at once on the same toast text from the
        // first action.
        ShadowToast.reset();
        detail.findViewById(R.id.ahd_editMsg).performClick();
        popup().findViewById(R.id.deleteHouse).performClick();
        Await.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(house(3));
    }

    @Test
    public void applicationRecordRemind() {
        // Switches to a member who has one application, before the record screen starts and loads.
        logIn("13800000003");
        ApplyRecordActivity a = start(ApplyRecordActivity.class, intent(ApplyRecordActivity.class));
        View r = row(a, R.id.recyclerView, 1, 0);
        assertEquals("阳光花园", text(r, R.id.place_name));
        assertEquals("1栋1单元101", text(r, R.id.room_name));
        assertEquals("访客", text(r, R.id.shenfentype));
        r.findViewById(R.id.house_expediting).performClick();
        // The row is fetched again inside the wait because the list reloads after the remind
        // click.
        Await.until(() -> "已催审".equals(text(row(a, R.id.recyclerView, 1, 0), R.id.house_expediting)));
        assertEquals(1, server.data.getJSONArray("applications").getJSONObject(0).getIntValue("remindStatus"));
        // After reminding, the button stays disabled as well as relabeled.
        assertFalse(row(a, R.id.recyclerView, 1, 0).findViewById(R.id.house_expediting).isEnabled());
    }

    /** Own details: the type label maps to its member type; name, ID number and phone are checked before sending. */
    @Test
    public void ownDetailsChecksAndMemberTypeMapping() {
        // Default house R1 and room 111 are stored before start; with room 111 the member list has
        // 2 rows, with 211 in the next test only 1.
        Intent in = intent(HouseholdManagerActivity.class);
        Sep.getInstance().saveDefHouseId("R1");
        Sep.getInstance().saveDefRoomId("111");
        HouseholdManagerActivity members = start(HouseholdManagerActivity.class, in);
        row(members, R.id.a_household_rv, 2, 0).performClick();
        HoldDetailActivity d = startNext(members, HoldDetailActivity.class);
        // Row 0 is the member's own record, where editMsg is hidden and the fields can be
        // submitted.
        assertEquals(View.GONE, d.findViewById(R.id.ahd_editMsg).getVisibility());
        // Application count before any submit, so exactly one new application can be awaited.
        int apps = server.data.getJSONArray("applications").size();
        EditText name = d.findViewById(R.id.ahd_realName), id = d.findViewById(R.id.ahd_IdCard), phone = d.findViewById(R.id.ahd_phoneNum);
        // Each case holds name, ID number, phone and expected toast and breaks one field: a digit
        // in the name, month 13 in the ID number, a phone starting with 12.
        String[][] bad = {{"张3", "110101199001011234", "13800000001", "姓名不合法"}, {"张三", "110101199013011234", "13800000001", "身份证不合法"},
                {"张三", "110101199001011234", "12800000001", "请输入有效的手机号码"}};
        for (String[] b : bad) {
            name.setText(b[0]);
            id.setText(b[1]);
            phone.setText(b[2]);
            d.findViewById(R.id.submit_house_detail).performClick();
            assertEquals(b[3], ShadowToast.getTextOfLatestToast());
        }
        // After the loop, name and ID number hold the last case's valid values, so only the phone
        // needs resetting.
        phone.setText("13800000001");
        d.findViewById(R.id.ahd_type).performClick();
        pickInPopup("家属");
        assertEquals("家属", text(d.findViewById(R.id.main), R.id.ahd_type));
        d.findViewById(R.id.submit_house_detail).performClick();
        Await.until(() -> server.data.getJSONArray("applications").size() == apps + 1);
        // The label chosen in the popup is sent as memberType 20, the same value the add-house
        // flow sends for it.
        assertEquals(20, lastApplication().getIntValue("memberType"));
        // The default room id saved as the string "111" reaches the application as the number 111.
        assertEquals(111, lastApplication().getIntValue("furId"));
        // A successful submit closes the details screen.
        Await.until(d::isFinishing);
    }

    @Test
    public void ownTypeStaysWhenItsPopupIsConfirmedWithoutAChoice() {
        Sep.getInstance().saveDefHouseId("R1");
        // With room 211 the member list holds only the member's own row, whose type is already
        // set.
        Sep.getInstance().saveDefRoomId("211");
        HouseholdManagerActivity members = start(HouseholdManagerActivity.class, intent(HouseholdManagerActivity.class));
        row(members, R.id.a_household_rv, 1, 0).performClick();
        HoldDetailActivity d = startNext(members, HoldDetailActivity.class);
        assertEquals("租客", text(d.findViewById(R.id.main), R.id.ahd_type));
        d.findViewById(R.id.ahd_type).performClick();
        // Confirming without picking a button keeps the shown type unchanged.
        popup().findViewById(R.id.pop_sure).performClick();
        assertEquals("租客", text(d.findViewById(R.id.main), R.id.ahd_type));
    }

    /**
     * Waits until the list gets a different adapter instance, so this only detects screens that
     * install a new adapter on each level rather than refreshing the old one.
     */
    private static void clickAndReload(Activity a, int listId, int n, int i) {
        RecyclerView rv = a.findViewById(listId);
        View v = row(a, listId, n, i);
        Object old = rv.getAdapter();
        v.performClick();
        Await.until(() -> rv.getAdapter() != old);
    }

    @Test
    public void addHouseFromEstateThroughRoomsToApplication() {
        synchronized (server.data) {
            // Seeds room 112 of R1 with another member's household before the flow; the
            // application later targets that same room.
            server.data.getJSONArray("houses").add(JSONObject.parseObject("{'id':9,'phone':'13800000002','requId':'R1','furId':112,'memberType':1,'premission':1}"));
        }
        int apps = server.data.getJSONArray("applications").size();
        MyHouseActivity houses = start(MyHouseActivity.class, intent(MyHouseActivity.class));
        houses.findViewById(R.id.addNewHouse).performClick();
        ChooseRequartersActivity estates = startNext(houses, ChooseRequartersActivity.class);
        // The estate list has 2 rows and the second one is used; the click goes to its name view.
        View estate = row(estates, R.id.acr_rv, 2, 1);
        assertEquals("阳光花园", text(estate, R.id.tv_name));
        estate.findViewById(R.id.tv_name).performClick();
        ChooseRoomActivity rooms = startNext(estates, ChooseRoomActivity.class);
        // The room screen header shows the name of the estate picked on the previous screen.
        assertEquals("阳光花园", text(rooms.findViewById(android.R.id.content), R.id.a_chooseRoom_tv));
        // Each click on row 0 opens the next level of the same list, and each level again has 2
        // rows; after two levels, row 1 is room 102.
        clickAndReload(rooms, R.id.a_chooseRoom_rv, 2, 0);
        clickAndReload(rooms, R.id.a_chooseRoom_rv, 2, 0);
        View room = row(rooms, R.id.a_chooseRoom_rv, 2, 1);
        assertEquals("1栋1单元102", text(room, R.id.icr_rb));
        AuthHouseActivity auth;
        synchronized (server.data) { // the server holds its answers: submit before the auth level is known
            room.performClick();
            auth = startNext(rooms, AuthHouseActivity.class);
            auth.findViewById(R.id.submit_auth_house).performClick();
            assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        }
        // Opening the auth screen closes the room screen.
        assertTrue(rooms.isFinishing());

        View page = auth.findViewById(R.id.main);
        assertEquals("阳光花园1栋1单元102", text(page, R.id.aah_requName));
        // Once the data lock is released, the screen fills in the member's name; until then later
        // checks could see an empty page.
        Await.until(() -> text(page, R.id.aah_realName).equals("张三"));
        // With the member's data loaded, the ID number field is not editable and face verification
        // stays hidden.
        assertFalse(page.findViewById(R.id.aah_IdCard).isEnabled());
        assertEquals(View.GONE, page.findViewById(R.id.faceverifyll).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.wenxintips).getVisibility());
        page.findViewById(R.id.aah_clickUserType).performClick();
        pickInPopup("家属");
        page.findViewById(R.id.aah_clickCardType).performClick();
        pickInPopup("中国居民身份证");

        // The first submit only opens the rules popup, whose read button starts disabled.
        page.findViewById(R.id.submit_auth_house).performClick();
        Button read = popup().findViewById(R.id.querenrole);
        assertFalse(read.isEnabled());
        idle(5000);
        assertTrue(read.isEnabled());
        read.performClick();
        // Only the second submit, after the popup was acknowledged, sends the application.
        page.findViewById(R.id.submit_auth_house).performClick();
        Await.until(() -> server.data.getJSONArray("applications").size() == apps + 1);
        JSONObject a = lastApplication();
        assertEquals("R1", a.getString("requId"));
        assertEquals(112, a.getIntValue("furId"));
        assertEquals(20, a.getIntValue("memberType"));
        assertEquals("110101199001011234", a.getString("idCard"));
        Await.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The screen closes half a second after the success toast, so the clock must move before
        // isFinishing is true.
        idle(500);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void houseReviewApprovesAnApplication() {
        ApplyRecordActivity records = start(ApplyRecordActivity.class, intent(ApplyRecordActivity.class));
        // The title bar's right text opens the house review screen.
        TextView review = records.findViewById(R.id.base_right);
        assertEquals("房屋审核", review.getText().toString());
        review.performClick();
        VerifyHouseActivity v = startNext(records, VerifyHouseActivity.class);
        TextView badge = v.findViewById(R.id.uncheckNum);
        // The badge becomes visible once the pending count arrives; one application is pending.
        Await.until(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        com.google.android.material.tabs.TabLayout tabs = v.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // Runs the fragment transaction the tab switch posted, so the verify fragment has a view
        // to search.
        shadowOf(Looper.getMainLooper()).idle();
        View list = v.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.torveza.ui.house.vhfragment.MyVerifyFragment).findFirst().get().requireView();
        View r = row(list, 1, 0);
        assertEquals("王五", text(r, R.id.ivh_name));
        assertEquals("访客", text(r, R.id.ivh_type));
        assertEquals("待审核", text(r, R.id.ivh_status));
        JSONObject application = server.data.getJSONArray("applications").getJSONObject(0);
        // Marks the application as already reviewed on the server before the click, so the refuse
        // request is rejected.
        application.put("status", 1);
        r.findViewById(R.id.ivh_refuse).performClick();
        Await.until(() -> "操作失败:该申请已审核".equals(ShadowToast.getTextOfLatestToast()));
        // After the rejection the list reloads and shows the server's status, while the badge
        // keeps the count of 1.
        Await.until(() -> "已通过".equals(text(row(list, 1, 0), R.id.ivh_status)));
        assertEquals(1, application.getIntValue("status"));
        assertEquals("1", badge.getText().toString());
        // Restores the pending status; switching to tab 0 and back reloads the verify list.
        application.put("status", 0);
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        Await.until(() -> "待审核".equals(text(row(list, 1, 0), R.id.ivh_status)));
        // Approving hides the badge, sets status 1 and creates a house record for the applicant's
        // phone.
        row(list, 1, 0).findViewById(R.id.ivh_pass).performClick();
        Await.until(() -> badge.getVisibility() == View.GONE);
        assertEquals(1, application.getIntValue("status"));
        synchronized (server.data) {
            assertTrue(server.data.getJSONArray("houses").stream().anyMatch(h -> "13800000003".equals(((JSONObject) h).getString("phone"))));
        }
        Await.until(() -> "已通过".equals(text(row(list, 1, 0), R.id.ivh_status)));
        // Once an application is approved its pass button is hidden.
        assertEquals(View.GONE, row(list, 1, 0).findViewById(R.id.ivh_pass).getVisibility());
    }
}
