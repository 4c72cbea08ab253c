/*
 * Lists content files found under an AudioViewer folder on external storage and opens the chosen
 * one in PlayerControlActivity. Pressing the select button rescans the folder through FileUtil
 * into listPathFileKREPUB and shows the result. Tapping an item reads a key from a companion text
 * file. The intent then carries the item, the key, the extraction folder and a settings file name.
 */
package com.fenbezo.audioviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.fenbezo.audioviewer.decryption.FileUtil;
import com.fenbezo.audioviewer.utils.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class KrepubListActivity extends Activity{
    private ListView listView;
    private Button btn_select_data;
    private List<String> listPathFileKREPUB = new ArrayList<String>();
    /**
     * Built from CONTENT_FOLDER during field setup; this works even though the field is declared
     * below, because a static final String set to a literal is a compile-time constant and gets
     * inlined.
     */
    private String krepub_dir = Environment.getExternalStorageDirectory().getAbsolutePath()+ CONTENT_FOLDER;
    /**
     * Appended without a separator, so the extraction folder is a sibling named AudioViewer123,
     * not a subfolder.
     */
    private String extract_dir = krepub_dir+"123";
    private String keyKREPUB, fileNmeKREPUB;
    private static final String CONTENT_FOLDER = "/AudioViewer";
    private static final String SETTING_FILE = "/setting.xml";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.krepub_list);


        listView = (ListView) findViewById(R.id.lv_krepub);
        this.btn_select_data = (Button) findViewById(R.id.btn_select_data);
        btn_select_data.setOnClickListener(btSelectData());
        listView.setOnItemClickListener(listViewClick());

    }

    public View.OnClickListener btSelectData()
    {
        return new View.OnClickListener()
        {


            @Override
            public void onClick(View v)
            {
                // Cleared first, so each press shows only the latest scan of the folder.
                listPathFileKREPUB.clear();
                FileUtil.getListFileKREPUB(krepub_dir, listPathFileKREPUB);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(KrepubListActivity.this, android.R.layout.simple_list_item_1,android.R.id.text1, listPathFileKREPUB);

                listView.setAdapter(adapter);
            }

        };
    }


    public AdapterView.OnItemClickListener listViewClick()
    {
        return new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The item text is the path from the scan, used as-is to build the key and
                // settings file names.
                fileNmeKREPUB = (String) listView.getItemAtPosition(position);
                try
                {
                    // The key file is the item text plus ".txt". On failure the trace is printed
                    // and the player opens without a key.
                    keyKREPUB = getKeyKREPUB(fileNmeKREPUB+".txt");
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                    keyKREPUB = null;
                }
                Intent intent = new Intent(KrepubListActivity.this, PlayerControlActivity.class);
                intent.putExtra("contents_id", fileNmeKREPUB);
                intent.putExtra("key", keyKREPUB);
                intent.putExtra("extract_dir", extract_dir);
                // The settings file name is the item path plus a fixed suffix, so /x/book gives
                // /x/book_setting.xml.
                intent.putExtra("setting_file", fileNmeKREPUB + "_setting.xml");
                startActivity(intent);


            }

        };
    }

    @Override
    protected void onResume()


    {
        super.onResume();

    }

    // Reads the key from the line containing "Key(Base16 encoded)" in the key file
    private String getKeyKREPUB(String file_key_krepub) throws Exception
    {
        String key_krepub = null;
        File fileKey = new File(file_key_krepub);
        FileInputStream fis2 = new FileInputStream(fileKey);
        String str2 = CommonUtil.convertStreamToString(fis2);
        fis2.close();
        // Splits on \n only; with \r\n line endings, the trailing \r is removed by the trim below.
        String[] tmpKey = str2.split("\n");
        for (int i = 0; i < tmpKey.length; i++)
        {
            String line = tmpKey[i];
            if (line.contains("Key(Base16 encoded)"))
            {
                // The key is the text between the first and second colon, trimmed, so "Key(Base16
                // encoded): ab12" gives "ab12". With no matching line the result is null, and a
                // matching line without a colon throws, which the caller turns into a null key.
                String[] splitKey = line.split(":");
                key_krepub = splitKey[1].trim();
                break;
            }
        }
        return key_krepub;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }
}
