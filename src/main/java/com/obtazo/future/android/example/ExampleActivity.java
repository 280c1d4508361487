/*
 * Example screen where a click shows a progress dialog, computes a string with Futures.async and
 * chains three handlers onto the result. The future is registered with the base class session, so
 * skipAll is called on it when the activity is destroyed.
 */
package com.obtazo.future.android.example;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.obtazo.future.Consumer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.concurrent.Callable;

class ExampleActivity extends ExampleBaseActivity implements View.OnClickListener {
    
    private IFuture<String> findAnswerOfUniverse() {
        return Futures.async(new Callable<String>() {

            @Override
            public String call() throws Exception {
                return "42";
            }
        });
    }

    @Override
    public void onClick(View v) {
        final ProgressDialog dialog = new ProgressDialog(ExampleActivity.this);
        dialog.show();
        // consume shows the value in a toast, and consumeError shows the message of any Exception.
        // whenComplete then dismisses the dialog when the chain is done.
        addToSession(findAnswerOfUniverse()).consume(new Consumer<String>() {

            @Override
            public void accept(String input) throws Exception {
                Toast.makeText(ExampleActivity.this, "I find answer: " + input + "!", Toast.LENGTH_LONG).show();
            }
        }).consumeError(Exception.class, new Consumer<Exception>() {
            
            @Override
            public void accept(Exception input) throws Exception {
                Toast.makeText(ExampleActivity.this, "Ouch - " + input.getMessage(), Toast.LENGTH_LONG).show();                        
            }
        }).whenComplete(new Runnable() {
            
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }
}
