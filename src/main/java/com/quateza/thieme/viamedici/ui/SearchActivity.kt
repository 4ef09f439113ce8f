/*
 * Hosts the search screen: it inflates the layout, uses the toolbar as the action bar with an up
 * arrow, and passes the create and resume lifecycle calls to a BaseSearchActivity built around
 * this activity. Up behaves like back.
 */
package com.quateza.thieme.viamedici.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.BaseSearchActivity
import com.quateza.thieme.viamedici.databinding.ActivitySearchBinding

class SearchActivity : AppCompatActivity() {
    lateinit var baseSearchActivity: BaseSearchActivity
    private lateinit var binding: ActivitySearchBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySearchBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        setTitle(R.string.action_search)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // This must be assigned here, before onResume reads the lateinit field, which would throw
        // if it were still unset.
        baseSearchActivity = BaseSearchActivity(this)
        baseSearchActivity.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        baseSearchActivity.onResume()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up goes back, as the back button does.
        onBackPressed()
        return true
    }
}
