/*
 * Drives MyCallBack subclasses through real Retrofit calls to AppServer and checks which hook each
 * answer reaches. Recorder logs the hooks in order and keeps the last body it received. send
 * enqueues a call, then waits through Await until any hook has fired. Each test starts its own
 * server pointed at by the app, and setting server.current picks the phone number the server
 * answers for. The tests cover a login that is saved then cleared, business codes routed to
 * onError, a failed login, and CommonPresenter handing a raw answer to its view.
 */
package com.torveza.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.torveza.Await;
import com.torveza.bean.BaseResponse;
import com.torveza.bean.CardOrBluetoothRes;
import com.torveza.bean.ErrorBean;
import com.torveza.bean.LoginResponse;
import com.torveza.mvp.CommonContract;
import com.torveza.mvp.CommonModel;
import com.torveza.mvp.CommonPresenter;
import com.torveza.sharedpreferences.Sep;
import com.torveza.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import retrofit2.Call;

@RunWith(RobolectricTestRunner.class)
public class MyCallBackTest {

    private AppServer server;

    /** What a MyCallBack got: "success", "error" (onError), "finish" (onErrorFinish). */
    private static class Recorder<T extends BaseResponse> extends MyCallBack<T> {
        /**
         * The order of entries is asserted, so the error path must record error before finish.
         */
        final List<String> calls = new ArrayList<>();
        T body;

        @Override
        protected void onSuccess(T o) {
            body = o;
            calls.add("success");
        }

        @Override
        protected void onError(T o) {
            body = o;
            calls.add("error");
        }

        @Override
        protected void onErrorFinish() {
            calls.add("finish");
        }
    }

    @Before
    public void setUp() {
        server = AppServer.start(0).pointAppHere();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Stops as soon as any hook has been recorded. A test expecting two entries therefore shows
     * that both were added before that check ran.
     */
    private static <T extends BaseResponse> Recorder<T> send(Call<String> call, Recorder<T> recorder) {
        call.enqueue(recorder);
        Await.until(() -> !recorder.calls.isEmpty());
        return recorder;
    }

    @Test
    public void loginAnswerGoesToOnSuccessAndIsSavedUntilCleared() {
        Recorder<LoginResponse> login = send(RetrofitCommon.asynCallPostParams(API.loginByPwd,
                RetrofitCommon.loginByPwd("13800000001", "Test1234")), new Recorder<LoginResponse>() {});
        // Only onSuccess fired; no onErrorFinish follows a good answer.
        assertEquals(Arrays.asList("success"), login.calls);

        // saveLoginMessage copies the answer into Sep. The asserts show the account flags that
        // this number's answer carries.
        AppUtils.saveLoginMessage(login.body);
        Sep sep = Sep.getInstance();
        assertTrue(sep.isLogin());
        assertEquals("13800000001", sep.getPhoneNum());
        assertTrue(sep.isAlertPwd());
        assertTrue(sep.isShowPropertyManager());
        sep.saveDefHouseId("R1");

        // clear resets the login and also the default house saved just before it. Cleared strings
        // read back as empty, not null.
        AppUtils.clear();
        assertFalse(sep.isLogin());
        assertEquals("", sep.getPhoneNum());
        assertEquals("", sep.getDefHouseId());
    }

    @Test
    public void applyingCodesGoToOnErrorAndOtherCodesToTheFailurePath() {
        server.current = "13800000001";
        Recorder<CardOrBluetoothRes> card = send(RetrofitCommon.asyncCallHttp(API.cardList,
                RetrofitCommon.cardList("R1", "211", "card")), new Recorder<CardOrBluetoothRes>() {});
        // Codes such as 1001 reach onError with the parsed body, and onErrorFinish still follows.
        assertEquals(Arrays.asList("error", "finish"), card.calls);
        assertEquals("1001", card.body.getCode());

        // The Bluetooth application is made first; the following bluetooth card list then answers
        // 1002 on the same error-then-finish path.
        send(RetrofitCommon.asynCallPostParams(API.applyBluetooth, RetrofitCommon.requIdAndFurId("R1", "211")), new Recorder<BaseResponse>() {});
        Recorder<CardOrBluetoothRes> bluetooth = send(RetrofitCommon.asyncCallHttp(API.cardList,
                RetrofitCommon.cardList("R1", "211", "bluetooth")), new Recorder<CardOrBluetoothRes>() {});
        assertEquals(Arrays.asList("error", "finish"), bluetooth.calls);
        assertEquals("1002", bluetooth.body.getCode());

        Recorder<LoginResponse> wrong = send(RetrofitCommon.asynCallPostParams(API.loginByPwd,
                RetrofitCommon.loginByPwd("13800000001", "wrong")), new Recorder<LoginResponse>() {});
        // A wrong password takes the failure path: onErrorFinish alone, no body ever set, and a
        // toast with the expected text.
        assertEquals(Arrays.asList("finish"), wrong.calls);
        assertNull(wrong.body);
        assertEquals("操作失败:账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commonPresenterRequestReachesItsView() {
        server.current = "13800000001";
        List<String> results = new ArrayList<>();
        // The presenter needs both a view and a model before getResponseData. Its error hooks are
        // left empty since this call is expected to succeed.
        CommonPresenter presenter = new CommonPresenter();
        presenter.setVM(new CommonContract.M_View() {
            @Override
            public void updateResponseView(String result) {
                results.add(result);
            }

            @Override
            public void showException() {
            }

            @Override
            public void showBusinessError(ErrorBean errorBean) {
            }
        }, new CommonModel());

        presenter.getResponseData(API.getDefalut, RetrofitCommon.empty());

        Await.until(() -> !results.isEmpty());
        // The view receives the raw JSON string, so the test parses it to reach data.requName.
        assertEquals("阳光花园", JSON.parseObject(results.get(0)).getJSONObject("data").getString("requName"));
    }
}
