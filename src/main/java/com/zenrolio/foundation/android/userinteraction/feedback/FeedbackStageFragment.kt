/*
 * Shows one stage of the feedback wizard, read back as a Parcelable from the arguments that
 * newInstance wrote. For a question stage it fills a radio group with the stage's options and
 * forwards each check; for an input or issue stage it hides the options and forwards the typed
 * text. The host sets the three callbacks, which start as no-ops, before the view is created,
 * since onSubmitMode fires from onViewCreated.
 */
package com.zenrolio.foundation.android.userinteraction.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import com.zenrolio.foundation.android.userinteraction.R
import com.zenrolio.foundation.android.userinteraction.component.RadioButtonRedist

/**
 * One stage of the feedback wizard: a question with options (Next), or a text to write (Submit).
 * Options report their string id; the stages they lead to are keyed by it.
 */
class FeedbackStageFragment : Fragment() {
    /**
     * The callbacks live only in fields and are not saved: a fragment the system recreates keeps
     * these no-op defaults until the host sets them again.
     */
    private var onStageSelected: (Int) -> Unit = {}
    private var onSubmitMode: (Boolean) -> Unit = {}
    private var onMessageChanged: (String) -> Unit = {}

    fun setOnStageSelectedListener(listener: (Int) -> Unit) {
        onStageSelected = listener
    }

    fun setOnSubmitModeListener(listener: (Boolean) -> Unit) {
        onSubmitMode = listener
    }

    fun setOnMessageChangedListener(listener: (String) -> Unit) {
        onMessageChanged = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_feedback_stage, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val stage = checkNotNull(BundleCompat.getParcelable(requireArguments(), KEY_STAGE, TitledStage::class.java))
        view.findViewById<TextView>(R.id.stage_title)!!.setText(stage.stageTitleRes)
        val options = view.findViewById<RadioGroup>(R.id.stage_options)!!
        val message = view.findViewById<EditText>(R.id.stage_message)!!
        when (stage) {
            is QuestionStage -> {
                message.isVisible = false
                stage.questionTextItemsRes.forEach { option ->
                    options.addView(RadioButtonRedist(requireContext()).apply {
                        // The view id is the option's string resource id, so the checked id passed
                        // to onStageSelected is that same resource id.
                        id = option
                        setText(option)
                    })
                }
                options.setOnCheckedChangeListener { _, checkedId -> onStageSelected(checkedId) }
            }
            is InputStage, is IssueStage -> {
                options.isVisible = false
                message.doAfterTextChanged { onMessageChanged(it?.toString().orEmpty()) }
            }
        }
        // Called with true for input and issue stages and false for questions.
        onSubmitMode(stage !is QuestionStage)
    }

    companion object {
        private const val KEY_STAGE = "KEY_STAGE"

        fun newInstance(stage: TitledStage) = FeedbackStageFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_STAGE, stage) }
        }
    }
}
