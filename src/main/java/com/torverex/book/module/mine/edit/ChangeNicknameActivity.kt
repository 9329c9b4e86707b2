/*
 * Edits the user's nickname. The field opens with the current nickname and the cursor at its end.
 * A text watcher checks each newly typed or pasted range and removes it if it has characters
 * PublicUtils rejects. A right title bar tap sends the trimmed, non-empty name to the view model.
 * When the view model reports a result, the returned user goes back to the caller under "object"
 * with RESULT_OK.
 */
package com.torverex.book.module.mine.edit

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import com.hjq.bar.TitleBar
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.runIfNotDoubleClick
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.utils.LoginUtils

class ChangeNicknameActivity : BaseUiActivity<EditAccountViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_nickname
    }

    override fun loadData() {
        
    }

    override fun initView() {
        val ivClean = findViewById<ImageView>(R.id.iv_clean)
        ivClean.setOnDoubleClickListener {
            findViewById<EditText>(R.id.et_nickname).setText("")
        }
        // The watcher is attached after this prefill, so the stored nickname is not checked.
        findViewById<EditText>(R.id.et_nickname).setText(LoginUtils.nickname)
        findViewById<EditText>(R.id.et_nickname).setSelection(LoginUtils.nickname.length)
        findViewById<EditText>(R.id.et_nickname).addTextChangedListener(object : TextWatcher {
            private var isRemoving = false

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (isRemoving) return
                val message = s.toString()
                // selectionStart has already moved past the inserted text, so subtracting count
                // gives the cursor spot before the insertion. For example, pasting two characters
                // at 1 leaves the cursor at 3, which gives 1.
                val cursorPosition = findViewById<EditText>(R.id.et_nickname).selectionStart - count
                // 判断是否包含非法字符
                if (PublicUtils.hasInvalidCharacters(message.substring(start, start + count))) {
                    showStringToast("昵称不支持表情")
                    // Only the just-inserted range is removed. isRemoving keeps the watcher from
                    // checking the text that this setText puts back.
                    isRemoving = true
                    findViewById<EditText>(R.id.et_nickname).setText(message.removeRange(start, start + count))
                    isRemoving = false
                    findViewById<EditText>(R.id.et_nickname).setSelection(cursorPosition)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    override fun initObserve() {
        observeResult(viewModel.nicknameResult) {
            val user = it.data
            val intent = Intent()
            intent.putExtra("object", user)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onRightClick(bar: TitleBar?) {
        runIfNotDoubleClick {
            // The name is trimmed first, so text made only of spaces counts as empty and is
            // rejected.
            val nickname = findViewById<EditText>(R.id.et_nickname).text.toString().trim()
            if (TextUtils.isEmpty(nickname)) {
                showStringToast("昵称不能为空")
                return@runIfNotDoubleClick
            }
            // The screen stays open until nicknameResult fires in initObserve.
            viewModel.setNickname(nickname)
        }
    }

    override fun handleIntent(intent: Intent) {

    }

    companion object {
        fun launch(activity: Activity) {
            val intent = Intent(activity, ChangeNicknameActivity::class.java)
            activity.startActivityForResult(BaseActivity.wrapIntent(activity, intent), 100)
        }
    }
}
