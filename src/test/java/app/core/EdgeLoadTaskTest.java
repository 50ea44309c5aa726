/*
 * Checks that EdgeLoadTask.parse turns an edgeinfo JSON answer into an InteractiveEdgeInfo with
 * its story list, questions, choices, hidden variables and preload cids. It also checks that
 * InteractiveChoiceController evaluates variable arithmetic and conditions against its variables
 * map. The parse test reads the typed objects back through casts from untyped lists.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An edgeinfo answer becomes the interactive edge the choice overlay shows. */
@RunWith(RobolectricTestRunner.class)
public final class EdgeLoadTaskTest {

    @Test
    public void parsesStoryQuestionsChoicesAndVariables() throws Exception {
        JSONObject data = new JSONObject("{\"edge_id\":7,\"title\":\"Door\",\"is_leaf\":0,"
                + "\"story_list\":[{\"edge_id\":1,\"cid\":10,\"title\":\"Start\",\"start_pos\":0,\"cursor\":0},"
                + "{\"edge_id\":7,\"cid\":70,\"title\":\"Door\",\"start_pos\":5,\"cursor\":1,\"is_current\":1}],"
                + "\"edges\":{\"questions\":[{\"id\":3,\"type\":2,\"start_time_r\":12000,\"duration\":5000,\"pause_video\":1,"
                + "\"choices\":[{\"id\":8,\"cid\":80,\"option\":\"Left\",\"native_action\":\"$a+=1\",\"is_default\":1},"
                + "{\"id\":9,\"cid\":90,\"option\":\"Right\",\"condition\":\"$a>0\"}]}]},"
                + "\"hidden_vars\":[{\"id_v2\":\"$a\",\"name\":\"score\",\"value\":2,\"is_show\":1}],"
                + "\"preload\":{\"video\":[{\"aid\":1,\"cid\":80}]}}");
        // The top level has no cid, so cid 70 comes from the story_list entry for edge 7.
        InteractiveEdgeInfo edge = EdgeLoadTask.parse(data, 7);
        assertEquals(7, edge.edgeId);
        assertEquals(70, edge.cid);
        assertEquals(2, edge.storyList.size());
        InteractiveQuestion question = (InteractiveQuestion) edge.questions.get(0);
        assertTrue(question.pauseVideo);
        InteractiveChoice left = (InteractiveChoice) question.choices.get(0);
        // A choice's own id 8 becomes its target edge and its cid 80 the target cid. The integer
        // flags pause_video and is_default read as booleans.
        assertEquals(8, left.targetEdgeId);
        assertEquals(80, left.targetCid);
        assertEquals("$a+=1", left.nativeAction);
        assertTrue(left.isDefault);
        InteractiveHiddenVar score = (InteractiveHiddenVar) edge.hiddenVars.get(0);
        assertEquals("$a", score.idV2);
        assertEquals(2, score.value);
        assertEquals(80L, edge.preloadCids.get(0));
    }

    /** A choice's condition and a native_action's value subtract from left to right: 3-2-1 is 0, not 2. */
    @Test
    public void conditionsAndActionsSubtractLeftToRight() {
        // Fourteen null collaborators are enough because only the variables map, parseValue and
        // evaluateCondition are used. With $a at 3, (3-2)-1 is 0, and 0>0 is false.
        InteractiveChoiceController controller = new InteractiveChoiceController(
                null, null, null, null, null, null, null, null, null, null, null, null, null, null);
        controller.variables.put("$a", 3);
        assertEquals(0.0, controller.parseValue("$a-2-1"), 0.0);
        assertFalse(controller.evaluateCondition("$a-2-1>0"));
    }
}
