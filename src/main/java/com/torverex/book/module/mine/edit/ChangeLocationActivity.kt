/*
 * Lets the user pick a city and save it as their location. initView builds one combined list: six
 * entries flagged true, then the cities parsed from the china.json asset and sorted by pinyin. A
 * side bar jumps the list to a letter, and a text box fills a second list with matches from the
 * parsed cities only. A double-click listener on either list sends the city name to the view
 * model. When the view model reports a result, the returned user goes back to the caller under
 * "object" with RESULT_OK, and the screen finishes.
 */
package com.torverex.book.module.mine.edit

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.roundview.RoundTextView
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.GsonUtils
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.base.widget.SideBar
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.China
import com.torverex.book.bean.CityBean
import com.torverex.book.module.mine.edit.adapter.CityAdapter
import com.torverex.book.widget.GroupItemDecoration
import java.io.BufferedReader
import java.io.InputStreamReader

class ChangeLocationActivity : BaseUiActivity<EditAccountViewModel>() {

    /**
     * Holds only the sorted cities parsed from the asset, without the six flagged entries, so
     * search never returns those. It stays null if loading fails, and search then shows an empty
     * list.
     */
    private var chinaCities: MutableList<CityBean>? = null
    /**
     * The full list in display order, shared by the adapter, the group decoration and the side bar
     * lookup, so its indices match the adapter positions.
     */
    private lateinit var mCityList: List<CityBean>
    private lateinit var mAdapter: CityAdapter
    private lateinit var mSearchAdapter: CityAdapter
    private lateinit var mLayoutManager: LinearLayoutManager

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_location
    }

    override fun loadData() {

    }

    override fun initView() {
        mCityList = loadCities()
        val sideBar = findViewById<SideBar>(R.id.side_bar)
        val index: RoundTextView = findViewById(R.id.tv_index)
        sideBar.setSelectedText(index)
        sideBar.setOnTouchingChangeListener(object : SideBar.OnTouchingChangeListener {
            override fun onTouchingLetterChanged(value: String) {
                val p = findCityPosition(value)
                if (p != -1) {
                    // An offset of 0 puts the first city with that tag at the top of the list.
                    // mLayoutManager is assigned further down in initView, but this only runs on a
                    // touch after setup is done.
                    mLayoutManager.scrollToPositionWithOffset(p, 0)
                }
            }

            override fun cancel() {
                LogUtils.logInfo("cancel")
            }

        })

        val rvSearch = findViewById<RecyclerView>(R.id.rv_search)
        rvSearch.layoutManager = LinearLayoutManager(this)
        mSearchAdapter = CityAdapter()
        mSearchAdapter.setOnItemClickListener(object : OnDoubleItemClickListener<CityBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, item: CityBean, position: Int) {
                selectCity(item.name)
            }
        })
        rvSearch.adapter = mSearchAdapter

        val recyclerView = findViewById<RecyclerView>(R.id.rv_list)
        mLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.addItemDecoration(GroupItemDecoration(mCityList))
        mAdapter = CityAdapter()
        mAdapter.setOnItemClickListener(object : OnDoubleItemClickListener<CityBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, item: CityBean, position: Int) {
                selectCity(item.name)
            }

        })
        mAdapter.setList(mCityList)
        recyclerView.adapter = mAdapter

        val et = findViewById<EditText>(R.id.et_search)
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clearing the box hides the search list and leaves the full list in view.
                if (s.isEmpty()) {
                    findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE

                } else {
                    findViewById<RecyclerView>(R.id.rv_search).visibility = View.VISIBLE
                    val searchList = chinaCities?.filter {
                        // A city matches when its name contains the typed text or its pinyin
                        // starts with it, ignoring case. For example, "be" and "BE" give the same
                        // matches.
                        it.name.contains(s) || it.pinyin.startsWith(s, true)
                    }?.toMutableList() ?: arrayListOf()
                    setListData(mSearchAdapter, searchList, "无法查询到城市")
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    private fun selectCity(location: String) {
        viewModel.setLocation(location)
    }

    override fun initObserve() {
        // Both lists reach this point through selectCity, so the screen finishes only once the
        // view model has answered, not on the click itself.
        observeResult(viewModel.locationResult) {
            val user = it.data
            val intent = Intent()
            intent.putExtra("object", user)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun handleIntent(intent: Intent) {

    }

    /**
     * Builds the combined list. If reading or parsing throws, the exception is only printed and
     * just the six flagged entries come back.
     */
    private fun loadCities(): List<CityBean> {
        val result  = arrayListOf<CityBean>()

        // 添加热门城市
        result.add(CityBean("北京市", true))
        result.add(CityBean("广州市", true))
        result.add(CityBean("成都市", true))
        result.add(CityBean("深圳市", true))
        result.add(CityBean("杭州市", true))
        result.add(CityBean("武汉市", true))

        val stringBuilder = StringBuffer()
        val assetManager = resources.assets
        try {
            val reader = InputStreamReader(assetManager.open("china.json"), "UTF-8")
            val bf = BufferedReader(reader)
            var line: String?
            while (bf.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
            reader.close()
            bf.close()
            chinaCities = GsonUtils.fromJson(stringBuilder.toString(), China::class.java).china

            // Sorting only runs when there are at least two parsed cities.
            if (!chinaCities.isNullOrEmpty() && chinaCities!!.size > 1) {
                chinaCities!!.sortWith(PinyinComparator())
            }
            result.addAll(chinaCities ?: arrayListOf())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Scans from the top and returns the index of the first city whose suspensionTag equals the
     * letter. It returns -1 for an empty letter or no match, and the caller then skips scrolling.
     */
    private fun findCityPosition(value: String): Int {
        if (TextUtils.isEmpty(value)) {
            return -1
        }
        for (index in mCityList.indices) {
            if (value == mCityList[index].suspensionTag) {
                return index
            }
        }
        return -1
    }

    /**
     * Sorts by the natural order of the pinyin values, using compareValues.
     */
    class PinyinComparator : Comparator<CityBean> {
        override fun compare(o1: CityBean, o2: CityBean): Int {
            return compareValues(o1.pinyin, o2.pinyin)
        }
    }

    companion object {
        fun launch(activity: Activity) {
            val intent = Intent(activity, ChangeLocationActivity::class.java)
            // Uses request code 101, while the nickname screen uses 100, so the caller can tell
            // the two results apart.
            activity.startActivityForResult(BaseActivity.wrapIntent(activity, intent), 101)
        }
    }

}
