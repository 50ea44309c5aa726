package app.core;

/**
 * A group row of the follow-group picker: activating it (OK key or touch) ticks or unticks its
 * group, redraws the row's check and the confirm button's count.
 */
public final class ResumeTask {
    public final GroupPickerPanel panel;
    public final long groupId;
    public final SelectionBackground background;

    public ResumeTask(GroupPickerPanel panel, long groupId, SelectionBackground background) {
        this.panel = panel;
        this.groupId = groupId;
        this.background = background;
    }

    public final void activateSelectedGroup() {
        Long id = Long.valueOf(this.groupId);
        boolean checked = Boolean.TRUE.equals(this.panel.checked.get(id));
        this.panel.checked.put(id, Boolean.valueOf(!checked));
        this.background.invoke();
        this.panel.updateConfirmText();
    }
}
