/*
 * Shows the mailbox as a vertical list, first from the mails saved by MailStore and then from the
 * list fetched over the network. It lets the user claim attachments one at a time or all in
 * sequence, or drop mails that no longer need attention. Every list change goes through loadMails,
 * which moves to the main thread and retries while the RecyclerView is mid-layout, then hands the
 * list to the adapter, which also switches the two bulk buttons' backgrounds. Removals are written
 * back with MailStore.saveMails. Claims share currentMail, and a bulk claim chains each claim to
 * the end of the previous one.
 */
package com.alvotia.reptilecombat.module.home.mail

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.shapes.RectShape
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.listeners.NetUtils
import app.drawable.text.LabelDrawable
import app.dialog.DialogUtils
import app.dialog2.LoadingDialogHelper
import app.prefs.MailStore
import app.home.mail.MailItemClickListener
import app.net.action.MailRewardAction
import app.net.handler.MailClaimHandler
import app.net.handler.MailListHandler
import app.net.handler.MailRewardHandler
import app.display.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.squareup.picasso.Picasso
import com.alvotia.reptilecombat.R
import com.alvotia.reptilecombat.activity.HomeActivity
import com.alvotia.reptilecombat.module.net.entity.MailInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * 邮件视图：展示邮件列表
 */
class MailView(context: Context) : FrameLayout(context) {

    lateinit var clearReadButton: TextView
    lateinit var claimAllButton: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var mailAdapter: MailAdapter
    /**
     * The mail instance from the adapter's list that claimAttachment last resolved, or null when
     * the requested mail was not found there; each claim overwrites it.
     */
    @JvmField
    var currentMail: MailInfo? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.tk_view_mail, this)

        // 一键领取
        clearReadButton = findViewById(R.id.rl_one_click_receive)
        // throttleFirst passes the first click and drops any further clicks within the next 500
        // ms, so a double tap starts the action once; the other two buttons below behave the same
        // way.
        NetUtils.clicks(clearReadButton)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ClearReadAction(this))

        // 一键阅读
        claimAllButton = findViewById(R.id.rl_one_click_read)
        NetUtils.clicks(claimAllButton)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RewardAllAction(this))

        // 返回键
        NetUtils.clicks(findViewById(R.id.iv_back))
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(HomeNavigateAction(this))

        // RecyclerView
        recyclerView = findViewById(R.id.mail_list)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Adds a 10 dp gap under every item except the last.
        recyclerView.addItemDecoration(MailSpacingDecoration())
        mailAdapter = MailAdapter()
        recyclerView.adapter = mailAdapter
        mailAdapter.setOnItemClickListener(MailItemClickListener(this))

        // 空状态占位
        val emptyPlaceholder = View(context)
        // The placeholder is a plain View whose background is a 430 x 220 dp labelled rectangle
        // with a gray outline; the adapter shows it in place of the rows while its data is empty.
        val drawableBuilder = LabelDrawable.builder()
        drawableBuilder.width = NetUtils.dpToPx(context, 430f)
        drawableBuilder.height = NetUtils.dpToPx(context, 220f)
        drawableBuilder.textSizePx = NetUtils.dpToPx(context, 14f)
        drawableBuilder.textColor = context.resources.getColor(R.color.colorPrimaryAlt)
        val color = context.resources.getColor(R.color.colorGray)
        drawableBuilder.shape = RectShape()
        drawableBuilder.strokeColor = color
        drawableBuilder.text = "The mailbox is empty."
        emptyPlaceholder.setBackgroundDrawable(LabelDrawable(drawableBuilder, null))
        mailAdapter.setEmptyView(emptyPlaceholder)

        // 加载邮件（异步）
        Observable.just(null)
            .observeOn(Schedulers.io())
            .subscribe(MailLoadAction(this), MailErrorLogger())
    }

    // ---------- 核心操作 ----------

    /**
     * 从列表中移除指定邮件，并持久化
     */
    fun removeMail(mail: MailInfo) {
        // A mail is dropped if it is the same instance or isSameMail matches, so passing a copy of
        // a listed mail also removes the listed one; the survivors are redrawn and then saved.
        val remaining = mailAdapter.data
            .filter { it !== mail && !it.isSameMail(mail) }
            .toMutableList<MailInfo>()
        loadMails(remaining)
        MailStore.saveMails(remaining)
    }

    /**
     * 领取邮件附件
     */
    fun claimAttachment(mail: MailInfo, onEmpty: Runnable?) {
        // 定位邮件实例
        currentMail = mail
        // contains uses equals; when that fails, the loop looks for a mail that isSameMail
        // matches. It assigns each visited item to currentMail and stops on a match, so afterwards
        // currentMail is the matching listed instance, or null when nothing matched or the list
        // was empty.
        if (!mailAdapter.data.contains(mail)) {
            var found = false
            for (item in mailAdapter.data) {
                currentMail = item
                if (item.isSameMail(mail)) {
                    found = true
                    break
                }
            }
            if (!found) currentMail = null
        }

        // From here on the listed instance is used, so the checks and the request read the listed
        // mail's fields rather than the caller's copy.
        val target = currentMail
        if (target == null) {
            ToastUtil.showToast("There was an error in the mailing list. The message does not exist in the list.")
            onEmpty?.run()
            return
        }

        // onEmpty runs on every early exit, and when the reward dialog closes.
        if (!target.hasAnnexes()) {
            ToastUtil.showToast("No mail attachments")
            onEmpty?.run()
            return
        }

        if (target.rewarded) {
            ToastUtil.showToast("Mail attachments have been received")
            onEmpty?.run()
            return
        }

        // 执行领取请求
        val loadingDialog = LoadingDialogHelper()
        // The dialog is dismissed only through the CompletionListener handed to RewardCallback
        // below.
        loadingDialog.show(context, null, true)

        val mailType = target.type
        val mailIdXing = target.mail_id_xing
        val timestamp = target.timestamp

        // The request sends the type and mail_id_xing as strings; type and timestamp are also
        // passed to MailRewardAction directly.
        val params = HashMap<String, String>()
        params["mail_type"] = mailType.toString()
        params["mail_id"] = mailIdXing.toString()

        // Runs MailRewardAction once on the main thread, after the loading dialog has been shown.
        Observable.just(null)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                MailRewardAction(
                    params,
                    mailType, timestamp,
                    RewardCallback(MailClaimHandler.CompletionListener { loadingDialog.dismiss() }, onEmpty)
                )
            )
    }

    /**
     * 更新邮件列表 UI
     */
    fun loadMails(mails: List<MailInfo>) {
        // The consumer throws while RecyclerView is computing a layout, and retryWhen, below it,
        // then waits 200 ms and resubmits the same list, so updates never land mid-layout.
        Observable.just(mails)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(MailListConsumer(this))
            .retryWhen(MailRetryWhenFunc(this))
            .subscribe()
    }

    /**
     * 移除列表开头直到第一封可领取邮件（含）为止的所有邮件
     */
    fun removeFirstClaimable(list: MutableList<MailInfo>) {
        // Removes items from the head up to and including the first one with an unclaimed
        // attachment and claims it; when that claim ends, the rest of the list goes the same way.
        // With no such item the list ends empty, and an empty list is left as is.
        val iter = list.iterator()
        // Example: for [A without annexes, B unclaimed, C unclaimed], A and B are removed and B is
        // claimed; when B's claim ends, the callback removes C and claims it, leaving the list
        // empty. The Runnable captures this same list, so each call resumes where the previous one
        // stopped and mails are claimed one at a time.
        while (iter.hasNext()) {
            val mail = iter.next()
            if (mail.hasAnnexes() && !mail.rewarded) {
                iter.remove()
                claimAttachment(mail, Runnable { removeFirstClaimable(list) })
                return
            } else {
                iter.remove()
            }
        }
    }

    // ---------- 内部类 ----------

    inner class MailLoadCallback : MailListHandler.MailListListener {
        /**
         * Replaces whatever the list shows, including the mails read from MailStore, with the
         * fetched list.
         */
        override fun onMailsLoaded(mails: List<MailInfo>) {
            refreshMails(this@MailView, mails)
        }

        override fun onFailure(msg: String) {
            ToastUtil.showToast(msg)
        }
    }

    inner class MailSpacingDecoration : RecyclerView.ItemDecoration() {
        /**
         * Computed once per decoration from the view's context.
         */
        val margin = NetUtils.dpToPx(context, 10f)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Positions run from 0 to itemCount - 1; with 3 mails, positions 0 and 1 get the
            // bottom margin and position 2 gets none.
            val lastIndex = parent.adapter!!.itemCount - 1
            if (parent.getChildAdapterPosition(view) != lastIndex) {
                outRect.bottom = margin
            }
        }
    }

    inner class MailAdapter : BaseQuickAdapter<MailInfo, BaseViewHolder>(R.layout.tk_mail_item) {
        /**
         * Prints dates in year/month/day form; item.timestamp is read as milliseconds since the
         * epoch, which is what java.util.Date takes.
         */
        val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)

        /**
         * needsAttention drives the dark title colour, the red dot and which local icon is used;
         * the second dot shows only for an attachment not yet rewarded.
         */
        override fun convert(holder: BaseViewHolder, item: MailInfo) {
            val titleView = holder.getView<TextView>(R.id.tk_mail_item_title)
            titleView.setTextColor(
                Color.parseColor(if (item.needsAttention()) "#333333" else "#999999")
            )
            titleView.text = item.title
            holder.getView<View>(R.id.tk_mail_item_red_dot).visibility =
                if (item.needsAttention()) View.VISIBLE else View.GONE
            holder.getView<View>(R.id.tk_mail_item_dot).visibility =
                if (item.hasAnnexes() && !item.rewarded) View.VISIBLE else View.GONE
            holder.setText(R.id.tk_mail_item_time, dateFormat.format(Date(item.timestamp)))

            // 加载图标
            if (TextUtils.isEmpty(item.icon)) {
                val iconView = holder.getView<ImageView>(R.id.tk_mail_item_img)
                iconView.setImageResource(
                    if (item.needsAttention()) R.drawable.tk_mail_pwd else R.drawable.tk_mail_pwd2
                )
            } else {
                val request = Picasso.with(this@MailView.context).load(item.icon)
                // 设置占位图和错误图
                request.placeholder(R.drawable.mail_icon_default).error(R.drawable.mail_icon_default)
                request.into(holder.getView<ImageView>(R.id.tk_mail_item_img), null)
            }
        }

        /**
         * setList replaces the adapter data; a null or empty list shows the empty placeholder and
         * gives both bulk buttons the disabled background.
         */
        fun updateEmptyState(mails: List<MailInfo>?) {
            setList(mails)
            if (mails.isNullOrEmpty()) {
                clearReadButton.setBackgroundResource(R.drawable.bg_button_disabled)
                claimAllButton.setBackgroundResource(R.drawable.bg_button_disabled)
            } else {
                clearReadButton.setBackgroundResource(R.drawable.bg_button_alt)
                claimAllButton.setBackgroundResource(R.drawable.bg_button_active)
            }
        }
    }

    class MailRetryWhenFunc(private val view: MailView) :
        Func1<Observable<out Throwable>, Observable<*>> {
        override fun call(errors: Observable<out Throwable>): Observable<*> {
            // Each error becomes either a 200 ms timer, whose emission makes retryWhen resubscribe
            // and resend the list, or an error that ends the stream.
            return errors.flatMap(view.RetryOnBusyRecyclerView())
        }
    }

    inner class RetryOnBusyRecyclerView : Func1<Throwable, Observable<*>> {
        override fun call(e: Throwable): Observable<*> {
            // Any IllegalStateException leads to a retry, as does any exception carrying the same
            // message as the one MailListConsumer throws; retries are not counted, so resubmission
            // repeats until the layout pass has ended.
            return if (e is IllegalStateException || e.message == "RecyclerView is computing a layout or scrolling. retrying") {
                Observable.timer(200, TimeUnit.MILLISECONDS)
            } else {
                Observable.error<Any>(e)
            }
        }
    }

    class MailListConsumer(private val view: MailView) : Action1<List<MailInfo>?> {
        override fun call(t: List<MailInfo>?) {
            // isComputingLayout is true during a layout pass, when the adapter data must not
            // change; the throw hands the case to RetryOnBusyRecyclerView.
            if (view.recyclerView.isComputingLayout) {
                throw IllegalStateException("RecyclerView is computing a layout or scrolling. retrying")
            }
            view.mailAdapter.updateEmptyState(t)
        }
    }

    class MailLoadAction(private val view: MailView) : Action1<Void?> {
        /**
         * Runs on an io thread, and loadMails moves the UI work to the main thread. The cached
         * list is shown first, then requestMailList reports through MailLoadCallback, whose result
         * replaces it.
         */
        override fun call(any: Void?) {
            view.loadMails(MailStore.getMails())
            NetUtils.requestMailList(view.MailLoadCallback())
        }
    }

    class MailErrorLogger : Action1<Throwable> {
        /**
         * Reports any failure while loading mails as a toast and as a printed stack trace.
         */
        override fun call(t: Throwable) {
            logError(t)
        }
    }

    //点击一键阅读
    class RewardAllAction(private val view: MailView) : Action1<Void?> {
        /**
         * Collects only mails whose attachment is not yet rewarded; removeFirstClaimable then
         * claims them one after another, each starting when the previous claim ends.
         */
        override fun call(any: Void?) {
            val claimable = ArrayList<MailInfo>()
            for (mail in view.mailAdapter.data) {
                if (mail.hasAnnexes() && !mail.rewarded) {
                    claimable.add(mail)
                }
            }
            if (claimable.isEmpty()) {
                ToastUtil.showToast("There is no Reward Message")
            } else {
                view.removeFirstClaimable(claimable)
            }
        }
    }

    /**
     * 一键领取按钮
     */
    class ClearReadAction(private val view: MailView) : Action1<Void?> {
        /**
         * Keeps only the mails for which needsAttention is true and saves that list, so every
         * other mail is dropped from both the view and MailStore.
         */
        override fun call(any: Void?) {
            val kept = ArrayList<MailInfo>()
            for (mail in view.mailAdapter.data) {
                if (mail.needsAttention()) {
                    kept.add(mail)
                }
            }
            view.loadMails(kept)
            MailStore.saveMails(kept)
        }
    }

    /**
     * 点击返回按钮
     */
    class HomeNavigateAction(private val view: MailView) : Action1<Void?> {
        /**
         * The view's context must be a HomeActivity; any other context makes the cast throw
         * ClassCastException.
         */
        override fun call(any: Void?) {
            (view.context as HomeActivity).goBack()
        }
    }

    /**
     * What MailRewardHandler hands back to: the loading dialog's completion, the view, and the
     * Runnable to run when the reward dialog closes.
     */
    inner class RewardCallback(@JvmField val completion: MailClaimHandler.CompletionListener, @JvmField val closeCallback: Runnable?) : MailRewardHandler.RewardListener {
        @JvmField
        val mailView = this@MailView

        /**
         * Runs the dialog's onCloseCallback at most once: it is cleared after running, so a later
         * cancel finds null and does nothing.
         */
        inner class CloseCallback(private val dialogView: MailRewardDialogView) : DialogUtils.CancelCallback {
            override fun onCancel() {
                val onCloseCallback = dialogView.onCloseCallback
                if (onCloseCallback != null) {
                    onCloseCallback.run()
                    dialogView.onCloseCallback = null
                }
            }
        }


        /**
         * Same run-once handling as CloseCallback; whichever of the two fires first runs the
         * callback, and the other then finds it cleared.
         */
        inner class DismissCallback(private val dialogView: MailRewardDialogView) : DialogUtils.CancelCallback {
            override fun onCancel() {
                val onCloseCallback = dialogView.onCloseCallback
                if (onCloseCallback != null) {
                    onCloseCallback.run()
                    dialogView.onCloseCallback = null
                }
            }
        }
    }

    inner class MailEmptyCallback : MailClaimHandler.CompletionListener {
        /**
         * Completion is ignored here.
         */
        override fun onComplete() {}
    }

    companion object {
        /**
         * Lets MailLoadCallback reach loadMails through the companion.
         */
        fun refreshMails(mailView: MailView, mails: List<MailInfo>) {
            mailView.loadMails(mails)
        }

        fun logError(t: Throwable) {
            ToastUtil.showToast(t.toString())
            t.printStackTrace()
        }
    }
}
