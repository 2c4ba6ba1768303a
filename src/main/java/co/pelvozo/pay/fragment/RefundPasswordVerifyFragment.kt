/*
 * Six single-character boxes collect a password that is checked with
 * UserManager.verifyRefundPassword once every box holds a character. Each box's
 * PasswordTextWatcher trims its box to one character, moves focus to the next box and calls
 * submitPassword, which returns early until all six boxes are filled. On success the joined
 * password is passed to the page opened through an Action, and the host activity is finished; on
 * failure all boxes are cleared and the first box is refocused. DeleteKeyListener handles
 * backspace, clearing the focused box or stepping back to the previous one.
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
import co.pelvozo.pay.R
import co.pelvozo.pay.api.UserManager
import co.pelvozo.pay.bean.Action
import co.pelvozo.pay.callback.ResultCallback
import co.pelvozo.pay.util.DialogHelper
import co.pelvozo.pay.util.Logger

/**
 * Refund password verify [Fragment] subclass.
 */
class RefundPasswordVerifyFragment : BaseFragment() {
    /**
     * The six boxes are assigned in onCreateView; the watchers, listeners and callbacks below all
     * read these fields, so none of them may run before that.
     */
    lateinit var editText1: EditText
    lateinit var editText2: EditText
    lateinit var editText3: EditText
    lateinit var editText4: EditText
    lateinit var editText5: EditText
    lateinit var editText6: EditText

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_set_refundpassword, container, false)
        setupToolbar(rootView)
        editText1 = rootView.findViewById(R.id.edit_password1)
        editText2 = rootView.findViewById(R.id.edit_password2)
        editText3 = rootView.findViewById(R.id.edit_password3)
        editText4 = rootView.findViewById(R.id.edit_password4)
        editText5 = rootView.findViewById(R.id.edit_password5)
        editText6 = rootView.findViewById(R.id.edit_password6)
        // Each watcher links a box to the box that follows it; the sixth box is linked to itself,
        // so filling it leaves focus there.
        editText1.addTextChangedListener(PasswordTextWatcher(editText1, editText2))
        editText2.addTextChangedListener(PasswordTextWatcher(editText2, editText3))
        editText3.addTextChangedListener(PasswordTextWatcher(editText3, editText4))
        editText4.addTextChangedListener(PasswordTextWatcher(editText4, editText5))
        editText5.addTextChangedListener(PasswordTextWatcher(editText5, editText6))
        editText6.addTextChangedListener(PasswordTextWatcher(editText6, editText6))
        // One listener instance serves all six boxes because it works out the target from
        // whichever box is focused, not from the view argument.
        val deleteOnKeyListener = DeleteKeyListener()
        editText1.setOnKeyListener(deleteOnKeyListener)
        editText2.setOnKeyListener(deleteOnKeyListener)
        editText3.setOnKeyListener(deleteOnKeyListener)
        editText4.setOnKeyListener(deleteOnKeyListener)
        editText5.setOnKeyListener(deleteOnKeyListener)
        editText6.setOnKeyListener(deleteOnKeyListener)
        // After a 1000 ms delay, focus goes to the first box and the soft keyboard is requested
        // for it.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                focusEditText(editText1)
                val imm = editText1.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editText1, 0)
            }
        }, 1000)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun focusEditText(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        editText.findFocus()
    }

    /**
     * Does the same as focusEditText and also puts the cursor after any existing character, so the
     * box being stepped back into is edited from its end.
     */
    fun focusEditTextAtEnd(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        editText.findFocus()
        Selection.setSelection(editText.text, editText.length())
    }

    /**
     * Runs after every non-empty change in any box and returns silently while any box is still
     * empty, so the request is sent only once all six are filled.
     */
    fun submitPassword() {
        if (TextUtils.isEmpty(editText1.text.toString())) return
        if (TextUtils.isEmpty(editText2.text.toString())) return
        if (TextUtils.isEmpty(editText3.text.toString())) return
        if (TextUtils.isEmpty(editText4.text.toString())) return
        if (TextUtils.isEmpty(editText5.text.toString())) return
        if (TextUtils.isEmpty(editText6.text.toString())) return
        // Boxes holding "1","2","3","4","5","6" in order produce "123456".
        val password = StringBuffer()
        password.append(editText1.text.toString())
        password.append(editText2.text.toString())
        password.append(editText3.text.toString())
        password.append(editText4.text.toString())
        password.append(editText5.text.toString())
        password.append(editText6.text.toString())
        // The loading indicator shown here is dismissed in both the success and the failure
        // callback.
        showDefaultLoading()
        UserManager.getInstance(context).verifyRefundPassword(
            password.toString(),
            object : ResultCallback<String> {
                override fun onSuccess(obj: String) {
                    dismissLoading()
                    val action = Action(3004)
                    action.what = 1
                    // The verified password travels to the opened page in arg3.
                    action.arg3 = password.toString()
                    openPage(action)
                    activity?.finish()
                }

                override fun onFailure(resultCode: String, message: String) {
                    // Clearing the boxes fires their watchers with empty text, which they ignore,
                    // so no new submit is triggered here.
                    editText1.setText("")
                    editText2.setText("")
                    editText3.setText("")
                    editText4.setText("")
                    editText5.setText("")
                    editText6.setText("")
                    // Focus and the keyboard return to the first box after 100 ms.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            focusEditText(editText1)
                            val imm = editText1.context
                                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.showSoftInput(editText1, 0)
                        }
                    }, 100)
                    dismissLoading()
                    DialogHelper.showToast(context, message)
                }
            }
        )
    }

    /**
     * Returns true for every DEL event, both down and up, so the EditText's own deletion is
     * bypassed and the deletion happens only here, on ACTION_UP; any other key returns false and
     * gets default handling.
     */
    inner class DeleteKeyListener : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            Logger.logDebug("------->keyCode:$keyCode")
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event != null && event.action == KeyEvent.ACTION_UP) {
                    // The first box has no box before it, so backspace there only clears it.
                    if (editText1.isFocused && !TextUtils.isEmpty(
                            editText1.text
                        )
                    ) {
                        editText1.setText("")
                    }
                    // The checks run in box order and can only move focus to a lower box, which
                    // has already been checked, so one key release acts on one box only.
                    if (editText2.isFocused) {
                        if (!TextUtils.isEmpty(editText2.text)) {
                            editText2.setText("")
                        } else {
                            // An empty box sends focus back to the previous box; that box keeps
                            // its character until the next backspace.
                            focusEditTextAtEnd(editText1)
                        }
                    }
                    if (editText3.isFocused) {
                        if (!TextUtils.isEmpty(editText3.text)) {
                            editText3.setText("")
                        } else {
                            focusEditTextAtEnd(editText2)
                        }
                    }
                    if (editText4.isFocused) {
                        if (!TextUtils.isEmpty(editText4.text)) {
                            editText4.setText("")
                        } else {
                            focusEditTextAtEnd(editText3)
                        }
                    }
                    if (editText5.isFocused) {
                        if (!TextUtils.isEmpty(editText5.text)) {
                            editText5.setText("")
                        } else {
                            focusEditTextAtEnd(editText4)
                        }
                    }
                    if (editText6.isFocused) {
                        if (!TextUtils.isEmpty(editText6.text)) {
                            editText6.setText("")
                        } else {
                            focusEditTextAtEnd(editText5)
                        }
                    }
                }
                return true
            }
            return false
        }
    }

    inner class PasswordTextWatcher(
        private val current: EditText,
        private val next: EditText
    ) : TextWatcher {
        /**
         * Reads the box's own text instead of s. If "3" is present and "7" is typed, "37" becomes
         * "7"; that setText fires this watcher again with "7".
         */
        override fun afterTextChanged(s: Editable?) {
            val pwd = current.text.toString()
            if (!TextUtils.isEmpty(pwd)) {
                // keep only the last typed character in this box
                if (pwd.length > 1) {
                    current.setText(pwd.substring(pwd.length - 1))
                }
                // For the sixth box, next is the box itself, so focus stays there.
                focusEditText(next)
                submitPassword()
            }
        }

        /**
         * This and onTextChanged only log; all the work happens in afterTextChanged.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            Logger.logDebug("----->beforeTextChanged")
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            Logger.logDebug("----->onTextChanged")
        }
    }
}
