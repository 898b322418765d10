/*
 * Reproduces how the uni-app host drives the plugin: createComponent reads dcloud_uniplugins.json
 * from the assets, builds the first plugin class by reflection and shows its view; call invokes
 * one @JSMethod and drains the main looper; run replays a JSON array of steps from a file,
 * printing each answer. RYTrtcVideoCallTest builds its component and makes every JS call through
 * createComponent and call.
 */
package com.garviren.tencenttrtcvideocall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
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

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.time.Duration;

/** Plays the uni-app host: it makes the JS calls of -Dcalls=FILE, else calls.json, printing each answer. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    static WXComponent createComponent(Activity activity) throws Exception {
        Object plugins = JSON.parseObject(activity.getAssets().open("dcloud_uniplugins.json"), JSONObject.class);
        // Only the first plugin of the first nativePlugins entry is used; any others in the file
        // are ignored.
        JSONObject plugin = (JSONObject) JSONPath.eval(plugins, "$.nativePlugins[0].plugins[0]");
        // The class needs the (WXSDKInstance, WXVContainer, BasicComponentData) constructor, as
        // the host would use; it gets no parent and ref "0".
        WXComponent component = (WXComponent) Class.forName(plugin.getString("class"))
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(new WXSDKInstance(activity), null,
                        new BasicComponentData("0", plugin.getString("name"), null));
        // createView must come first: it builds the host view that getHostView returns.
        component.createView();
        activity.setContentView(component.getHostView());
        return component;
    }

    /** Calls a @JSMethod of the component as the host does, then lets the main looper run. */
    static void call(WXComponent component, String method, JSONObject options, JSCallback callback) throws Exception {
        // Methods must take exactly (JSONObject, JSCallback); anything else throws
        // NoSuchMethodException from getMethod.
        Method jsMethod = component.getClass().getMethod(method, JSONObject.class, JSCallback.class);
        // Public methods without @JSMethod are refused as the page cannot reach them, so tests
        // call only what JS can.
        if (!jsMethod.isAnnotationPresent(JSMethod.class)) {
            throw new NoSuchMethodException(method);
        }
        jsMethod.invoke(component, options, callback);
        // Runs work posted to the main thread, so answers posted back arrive before call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        WXComponent component = createComponent(Robolectric.buildActivity(Activity.class).setup().get());
        String file = System.getProperty("calls", "src/test/java/com/garviren/tencenttrtcvideocall/calls.json");
        // Each step is an object with method, options and wait in seconds; a step without method
        // only waits.
        for (Object step : JSON.<JSONArray>parseObject(new FileInputStream(file), JSONArray.class)) {
            JSONObject json = (JSONObject) step;
            String method = json.getString("method");
            if (method != null) {
                // Absent options become an empty object rather than null.
                JSONObject options = json.containsKey("options") ? json.getJSONObject("options") : new JSONObject();
                call(component, method, options, new JSCallback() {
                    @Override
                    public void invoke(Object data) {
                        System.out.println(method + ": " + data);
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        // Kept-alive pushes print like answers, under the name of the method whose
                        // callback received them.
                        invoke(data);
                    }
                });
            }
            // Advances the clock by wait seconds (0 if absent), firing timed work such as the
            // 30-second invitation timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(json.getLongValue("wait")));
        }
    }
}
