package com.pridalor.nm.view.myday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.AppTest;
import com.pridalor.nm.R;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDayFragmentTest extends AppTest {

    private RecyclerView list;

    private void open() {
        login("anna", "secret1");
        click(activity.findViewById(R.id.btn_home_myday));
        list = activity.findViewById(R.id.rv_myday);
        waitFor(() -> list != null && list.getAdapter().getItemCount() > 0 && find("Call Maria Lind") != null);
    }

    static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/x/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void theList() throws Exception {
        open();
        shot(activity.getWindow().getDecorView(), "list");
        JSONObject sent = server.last(19);
        assertEquals(0, sent.getJSONArray("Alert").getJSONObject(0).getInt("StartIndex"));
        assertEquals(10, list.getAdapter().getItemCount());
    }
}
