/*
 * Looks up each view field of QuestPlayController in the inflated layout and assigns it by id.
 * Each lookup fails at once if the id is absent or the view has another type, and the quoted field
 * name goes into that error's message. unbind only drops the reference to the controller, so the
 * controller's fields keep their views after it.
 */
package mobi.telvonia.demo.controllers.quests.play;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import mobi.telvonia.music360.R;

/**
 * Butter Knife binding for QuestPlayController: the constructor fills the view fields.
 */
public class QuestPlayController_ViewBinding implements Unbinder {

    private QuestPlayController target;

    public QuestPlayController_ViewBinding(QuestPlayController target, View source) {
        this.target = target;

        target.centerBtn = Utils.findRequiredViewAsType(source, R.id.mini_fab_center, "field 'centerBtn'", FloatingActionButton.class);
        target.centerContainer = Utils.findRequiredViewAsType(source, R.id.mini_fab_container_center, "field 'centerContainer'", LinearLayout.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ConstraintLayout.class);
        // Field name and id differ here: direction takes the view whose id is description.
        target.direction = Utils.findRequiredViewAsType(source, R.id.description, "field 'direction'", TextView.class);
        target.helpFab = Utils.findRequiredViewAsType(source, R.id.mini_fab_help, "field 'helpFab'", FloatingActionButton.class);
        target.maxFab = Utils.findRequiredViewAsType(source, R.id.mini_fab_max, "field 'maxFab'", FloatingActionButton.class);
        target.shareFab = Utils.findRequiredViewAsType(source, R.id.fab_share, "field 'shareFab'", FloatingActionButton.class);
        target.word = Utils.findRequiredViewAsType(source, R.id.quest_word, "field 'word'", AppCompatTextView.class);
        target.wordContainer = Utils.findRequiredViewAsType(source, R.id.word_container, "field 'wordContainer'", ConstraintLayout.class);
        // mapView is found by id map_container, so that id must be on the MapView itself and not
        // on a layout around it.
        target.mapView = Utils.findRequiredViewAsType(source, R.id.map_container, "field 'mapView'", MapView.class);
        // question_container_view is this card, while question_container is the LinearLayout that
        // questionContainerAnswers gets further down.
        target.questionContainer = Utils.findRequiredViewAsType(source, R.id.question_container_view, "field 'questionContainer'", CardView.class);
        // Bound without a type check, so any view with this id will do.
        target.scanningApla = Utils.findRequiredView(source, R.id.scanningApla, "field 'scanningApla'");
        target.questionTitle = Utils.findRequiredViewAsType(source, R.id.question_title, "field 'questionTitle'", TextView.class);
        target.questionBtn = Utils.findRequiredViewAsType(source, R.id.question_btn, "field 'questionBtn'", AppCompatButton.class);
        target.questionContainerAnswers = Utils.findRequiredViewAsType(source, R.id.question_container, "field 'questionContainerAnswers'", LinearLayout.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // The list comes from id recyclerView2.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView2, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // A second unbind throws, so the owner must call it exactly once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
