package com.garviren.tencenttrtcvideocall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start: the uni-app host's part under Robolectric. It shows the component registered in dcloud_uniplugins.json
 * in an Activity, then makes the JS calls of a file (-Dcalls=FILE, else calls.json beside this), printing each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    static WXComponent createComponent(Activity activity) throws Exception {
        JSONObject plugin = JSON.<JSONObject>parseObject(activity.getAssets().open("dcloud_uniplugins.json"),
                JSONObject.class).getJSONArray("nativePlugins").getJSONObject(0).getJSONArray("plugins").getJSONObject(0);
        WXComponent component = (WXComponent) Class.forName(plugin.getString("class"))
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(new WXSDKInstance(activity), null,
                        new BasicComponentData("0", plugin.getString("name"), null));
        component.createView();
        activity.setContentView(component.getHostView());
        return component;
    }

    /** Calls a @JSMethod of the component as the host does, then lets the main looper run. */
    static void call(WXComponent component, String method, JSONObject options, JSCallback callback) throws Exception {
        Method jsMethod = component.getClass().getMethod(method, JSONObject.class, JSCallback.class);
        if (!jsMethod.isAnnotationPresent(JSMethod.class)) {
            throw new NoSuchMethodException(method);
        }
        jsMethod.invoke(component, options, callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        WXComponent component = createComponent(Robolectric.buildActivity(Activity.class).setup().get());
        String file = System.getProperty("calls", "src/test/java/com/garviren/tencenttrtcvideocall/calls.json");
        for (Object step : JSON.parseArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))) {
            JSONObject json = (JSONObject) step;
            if (json.containsKey("wait")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(json.getLongValue("wait")));
                continue;
            }
            String method = json.getString("method");
            JSONObject options = json.containsKey("options") ? json.getJSONObject("options") : new JSONObject();
            call(component, method, options, new JSCallback() {
                @Override
                public void invoke(Object data) {
                    System.out.println(method + ": " + data);
                }

                @Override
                public void invokeAndKeepAlive(Object data) {
                    invoke(data);
                }
            });
        }
    }
}
