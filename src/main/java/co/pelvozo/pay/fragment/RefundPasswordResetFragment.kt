/*
 * Collects a six-character refund password through six EditText fields, one character each, and
 * asks for it twice before sending it. Each field's watcher keeps only the last character typed,
 * moves focus to the next field and calls submitPassword, which does nothing until all six fields
 * are filled. The first complete entry is stored in pendingPassword and the fields are cleared for
 * a second entry. A matching second entry is sent with oldPassword to
 * UserManager.updateRefundPassword; a different one only shows a toast. One shared delete-key
 * listener clears the focused field or, when that field is already empty, steps focus back to the
 * previous one.
 */
package co.pelvozo.pay.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import co.pelvozo.pay.R
import co.pelvozo.pay.api.UserManager
import co.pelvozo.pay.bean.Action
import co.pelvozo.pay.callback.ResultCallback
import co.pelvozo.pay.util.DialogHelper

class RefundPasswordResetFragment : BaseFragment() {
    var oldPassword: String = ""

    /**
     * Shows the prompt: tip2 for the first entry, replaced by tip3 once the first entry has been
     * stored.
     */
    lateinit var tipView: TextView

    // First entry of the new password, kept until it is entered a second time
    private var pendingPassword: String = ""

    /**
     * Ordered 1 to 6; submitPassword joins their texts in this order to build the password.
     */
    lateinit var editPassword1: EditText
    lateinit var editPassword2: EditText
    lateinit var editPassword3: EditText
    lateinit var editPassword4: EditText
    lateinit var editPassword5: EditText
    lateinit var editPassword6: EditText


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_set_refundpassword, container, false)

        // The cast throws if actionArg is not an Action.
        val action = actionArg as Action

        // oldPassword is set only when arg3 is non-empty, else it stays empty; it is sent with the
        // new password to updateRefundPassword.
        if (!TextUtils.isEmpty(action.arg3)) {
            oldPassword = action.arg3
        }

        setupToolbar(view)

        //初始化爱布控件
        editPassword1 = view.findViewById(R.id.edit_password1)
        editPassword2 = view.findViewById(R.id.edit_password2)
        editPassword3 = view.findViewById(R.id.edit_password3)
        editPassword4 = view.findViewById(R.id.edit_password4)
        editPassword5 = view.findViewById(R.id.edit_password5)
        editPassword6 = view.findViewById(R.id.edit_password6)
        tipView = view.findViewById(R.id.tv_changepwd_tip)

        tipView.setText(R.string.my_settings_change_pwd_tip2)


        // Each watcher moves focus to the following field; the sixth points at itself, so filling
        // it keeps focus there and only triggers submitPassword.
        editPassword1.addTextChangedListener(PasswordInputWatcher(editPassword1, editPassword2))
        editPassword2.addTextChangedListener(PasswordInputWatcher(editPassword2, editPassword3))
        editPassword3.addTextChangedListener(PasswordInputWatcher(editPassword3, editPassword4))
        editPassword4.addTextChangedListener(PasswordInputWatcher(editPassword4, editPassword5))
        editPassword5.addTextChangedListener(PasswordInputWatcher(editPassword5, editPassword6))
        editPassword6.addTextChangedListener(PasswordInputWatcher(editPassword6, editPassword6))

        // One instance can serve all six fields because it checks which field is focused rather
        // than using the view passed in.
        val keyListener = KeyDeleteListener()
        editPassword1.setOnKeyListener(keyListener)
        editPassword2.setOnKeyListener(keyListener)
        editPassword3.setOnKeyListener(keyListener)
        editPassword4.setOnKeyListener(keyListener)
        editPassword5.setOnKeyListener(keyListener)
        editPassword6.setOnKeyListener(keyListener)

        // The focus and keyboard request is posted 1200 ms later, so it runs only after
        // onCreateView has returned the view.
        Handler().postDelayed({
            focusField(editPassword1)
            val inputManager = editPassword1.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(editPassword1, 0)
        }, 1200)

        return view
    }

    fun focusField(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        editText.findFocus()

    }

    /**
     * Like focusField, but puts the cursor after any existing text, e.g. after the "5" in field 1
     * when stepping back from an empty field 2.
     */
    fun focusFieldAtEnd(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        editText.findFocus()
        Selection.setSelection(editText.text, editText.length())
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }


    /**
     * Runs after every non-empty change in any field and returns without effect until all six
     * fields are non-empty.
     */
    fun submitPassword() {
        if (TextUtils.isEmpty(editPassword1.text.toString()) ||
                TextUtils.isEmpty(editPassword2.text.toString()) ||
                TextUtils.isEmpty(editPassword3.text.toString()) ||
                TextUtils.isEmpty(editPassword4.text.toString()) ||
                TextUtils.isEmpty(editPassword5.text.toString()) ||
                TextUtils.isEmpty(editPassword6.text.toString())) {
            return
        }

        // For example, fields holding "1" to "6" in order give "123456".
        val newval = StringBuffer()
        newval.append(editPassword1.text.toString())
        newval.append(editPassword2.text.toString())
        newval.append(editPassword3.text.toString())
        newval.append(editPassword4.text.toString())
        newval.append(editPassword5.text.toString())
        newval.append(editPassword6.text.toString())

        // An empty pendingPassword marks the first complete entry.
        if (TextUtils.isEmpty(pendingPassword)) {
            pendingPassword = newval.toString()

            // Each setText("") fires that field's watcher, which returns early on empty text, so
            // clearing does not move focus or resubmit.
            editPassword1.setText("")
            editPassword2.setText("")
            editPassword3.setText("")
            editPassword4.setText("")
            editPassword5.setText("")
            editPassword6.setText("")

            tipView.setText(R.string.my_settings_change_pwd_tip3)

            Handler().postDelayed({
                focusField(editPassword1)
                val inputManager = editPassword1.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(editPassword1, 0)
            }, 100)

            return
        }

        // On a mismatch the stored first entry is kept and the fields keep their text, so any
        // later edit that leaves all six filled is compared against it again.
        if (pendingPassword != newval.toString()) {
            DialogHelper.showToastById(context, R.string.my_settings_change_pwd_confirm_tip)
            return
        }

        // Dismissed in both callbacks below.
        showDefaultLoading()


        val refundPwd = newval.toString()

        // On success the host activity is closed; on failure the server message is shown and
        // pendingPassword is kept for another try.
        UserManager.getInstance(context).updateRefundPassword(oldPassword, refundPwd, object : ResultCallback<String> {
            override fun onSuccess(obj: String) {
                DialogHelper.showToastById(context, R.string.my_settings_pwd_modify_success)
                dismissLoading()
                activity?.finish()
            }

            override fun onFailure(resultCode: String, message: String) {
                dismissLoading()
                DialogHelper.showToast(context, message)
            }
        })

    }


    /**
     * On a delete key-up, a non-empty focused field is cleared; an empty one moves focus to the
     * end of the previous field. An empty field 1 has no previous field, so nothing happens there.
     */
    internal inner class KeyDeleteListener : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Acting only on ACTION_UP means one press clears or moves at most once, even
                // though a press sends both down and up events.
                if (event != null && event.action == KeyEvent.ACTION_UP) {
                    if (editPassword1.isFocused && !TextUtils.isEmpty(editPassword1.text)) {
                        editPassword1.setText("")
                    }
                    if (editPassword2.isFocused) {
                        if (!TextUtils.isEmpty(editPassword2.text)) {
                            editPassword2.setText("")
                        } else {
                            focusFieldAtEnd(editPassword1)
                        }
                    }
                    if (editPassword3.isFocused) {
                        if (!TextUtils.isEmpty(editPassword3.text)) {
                            editPassword3.setText("")
                        } else {
                            focusFieldAtEnd(editPassword2)
                        }
                    }
                    if (editPassword4.isFocused) {
                        if (!TextUtils.isEmpty(editPassword4.text)) {
                            editPassword4.setText("")
                        } else {
                            focusFieldAtEnd(editPassword3)
                        }
                    }
                    if (editPassword5.isFocused) {
                        if (!TextUtils.isEmpty(editPassword5.text)) {
                            editPassword5.setText("")
                        } else {
                            focusFieldAtEnd(editPassword4)
                        }
                    }
                    if (editPassword6.isFocused) {
                        if (!TextUtils.isEmpty(editPassword6.text)) {
                            editPassword6.setText("")
                        } else {
                            focusFieldAtEnd(editPassword5)
                        }
                    }

                }
                // Consuming every delete event, down and up, keeps the EditText's own deletion
                // from also running.
                return true
            }
            return false
        }
    }

    /**
     * The watcher for one field; nextEdit receives focus once this field holds a character.
     */
    internal inner class PasswordInputWatcher(private val currentEdit: EditText, private val nextEdit: EditText) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        /**
         * Reads the field itself rather than s; an empty field ends here, which is what clearing
         * produces.
         */
        override fun afterTextChanged(s: Editable?) {
            val text = currentEdit.text.toString()
            if (TextUtils.isEmpty(text)) {
                return
            }

            // For example, a field holding "3" that gets "7" typed becomes "37", and this sets it
            // to "7"; the setText runs this watcher again with one character.
            if (text.length > 1) {
                currentEdit.setText(text.substring(text.length - 1))
            }

            focusField(nextEdit)

            // Attempts submission on every non-empty change; submitPassword decides whether all
            // fields are filled.
            submitPassword()
        }
    }
}
