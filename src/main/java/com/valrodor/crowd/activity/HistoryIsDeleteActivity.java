/*
 * Asks the user to confirm deleting a history entry. The yes icon passes the "id" extra on to
 * HistoryIsDeletingActivity, which does the deletion, and both choices close this screen.
 */
package com.valrodor.crowd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valrodor.crowd.R;

public class HistoryIsDeleteActivity extends Activity {

    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history_is_delete);

        Intent intent=getIntent();
        id=intent.getStringExtra("id");
    }

    /**
     * Public and taking a View, the form an android:onClick layout attribute calls; ids other than
     * the two icons do nothing.
     */
    public void doClickHistory(View view){
        switch(view.getId()){
            case R.id.iv_history_is:
                Intent intent=new Intent(this,HistoryIsDeletingActivity.class);
                intent.putExtra("id",id);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_history_no:
                finish();
                break;
        }
    }
}
