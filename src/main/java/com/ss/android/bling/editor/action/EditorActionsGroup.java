/*
 * Keeps an ordered history of editor actions, newest last, and answers queries over it: the newest
 * action of a class, the current beauty level or filter, and which kind of step differs from an
 * earlier snapshot. A copy shares the action objects but gets its own list, so adding to or
 * removing from a copy leaves the source list untouched. mergeActions and getActionsExcept build
 * new lists. diffOperation compares two groups using the value equality each action class defines.
 */
package com.ss.android.bling.editor.action;

import java.util.ArrayList;
import java.util.List;

import solid.util.Lists;

public class EditorActionsGroup {

    public List<EditorAction> actionList;

    public EditorActionsGroup() {
        if (actionList == null) {
            actionList = new ArrayList<>();
        }
    }

    public EditorActionsGroup(EditorActionsGroup group) {
        // actionList is always null when a constructor starts, so only the first branch runs here.
        if (actionList == null) {
            actionList = new ArrayList<>();
        } else {
            actionList.clear();
        }
        actionList.addAll(group.actionList);
    }

    public EditorActionsGroup(List<EditorAction> actions) {
        if (actionList == null) {
            actionList = new ArrayList<>();
        } else {
            actionList.clear();
        }
        actionList.addAll(actions);
    }

    /**
     * Replaces the contents in place and keeps the same list object.
     */
    public void updateActions(EditorActionsGroup group) {
        if (actionList == null) {
            actionList = new ArrayList<>();
        } else {
            actionList.clear();
        }
        actionList.addAll(group.actionList);
    }

    public boolean isEmpty() {
        return Lists.isEmpty(actionList);
    }

    public void add(EditorAction action) {
        actionList.add(action);
    }

    public EditorAction get(int index) {
        return actionList.get(index);
    }

    public int getActionsCount() {
        return actionList.size();
    }

    public EditorAction lastAction() {
        // Returns null rather than throwing when there are no actions.
        return isEmpty() ? null : actionList.get(actionList.size() - 1);
    }

    public EditorAction remove(int i) {
        return actionList.remove(i);
    }

    public boolean contains(Class<? extends EditorAction> cls) {
        if (!Lists.isEmpty(actionList)) {
            boolean result = false;
            for (EditorAction action : actionList) {
                // Matches the exact class only, so subclasses of cls are not found.
                if (action.getClass().equals(cls)) {
                    result = true;
                    break;
                }
            }
            return result;
        } else {
            return false;
        }
    }

    public EditorAction getAction(Class<? extends EditorAction> cls) {
        if (!Lists.isEmpty(actionList)) {
            // Walks from the end, so the newest matching action is returned.
            for (int i = actionList.size() - 1; i >= 0; i--) {
                if (actionList.get(i).getClass().equals(cls)) {
                    return actionList.get(i);
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public int getBeautyLevel() {
        for (int i = actionList.size() - 1; i >= 0; i--) {
            // Unlike getAction, instanceof also accepts subclasses; 0 is returned when there is no
            // beauty action.
            if (actionList.get(i) instanceof BeautyAction) {
                return ((BeautyAction) actionList.get(i)).beautyLevel;
            }
        }
        return 0;
    }

    public int getSelectedFilter() {
        for (int i = actionList.size() - 1; i >= 0; i--) {
            if (actionList.get(i) instanceof PrettifyAction) {
                return ((PrettifyAction) actionList.get(i)).filterIndex;
            }
        }
        return 0;
    }

    /**
     * Relies on the action classes' equals, so a different instance with the same values counts as
     * present.
     */
    public boolean contains(EditorAction action) {
        return actionList.contains(action);
    }

    /**
     * Keeps only the newest action of each class, in the order they were added, so lastAction
     * still returns the newest action.
     */
    public void mergeActions() {
        if (actionList == null || actionList.size() == 0) {
            return;
        }
        List<EditorAction> saved = new ArrayList<>();
        List<String> classNames = new ArrayList<>();
        // Walking backwards makes the first action seen of each class its newest, and inserting at
        // the front restores the original order; for example, [Beauty(1), Crop, Beauty(3)] becomes
        // [Crop, Beauty(3)].
        for (int i = actionList.size() - 1; i >= 0; i--) {
            EditorAction action = actionList.get(i);
            if (!classNames.contains(action.getClass().getName())) {
                saved.add(0, action);
                classNames.add(action.getClass().getName());
            }
        }
        // The field now points to a new list, so code that took the old list through the public
        // field keeps the unmerged one.
        actionList = saved;
    }

    /**
     * Compare current actions group to the reference group
     *
     * @param base The Reference Group
     * @return The operation string, either "filter", "beauty", "crop" or "none"
     */
    public String diffOperation(EditorActionsGroup base) {
        PrettifyAction removedFilter = (PrettifyAction) base.getAction(PrettifyAction.class);
        PrettifyAction finalFilter = (PrettifyAction) this.getAction(PrettifyAction.class);
        // The checks run in a fixed order (filter, beauty, crop), and the first difference wins. A
        // kind that base lacks never counts, even if this group has it.
        if (removedFilter != null && !removedFilter.equals(finalFilter)) {
            return "filter";
        }

        BeautyAction removedBeauty = (BeautyAction) base.getAction(BeautyAction.class);
        BeautyAction finalBeauty = (BeautyAction) this.getAction(BeautyAction.class);
        if (removedBeauty != null && !removedBeauty.equals(finalBeauty)) {
            return "beauty";
        }

        CropAction removedCrop = (CropAction) base.getAction(CropAction.class);
        CropAction finalCrop = (CropAction) this.getAction(CropAction.class);
        if (removedCrop != null && !removedCrop.equals(finalCrop)) {
            return "crop";
        }
        return "none";
    }

    /**
     * Drops actions whose exact class is listed and returns a new group, leaving this group
     * unchanged.
     */
    public EditorActionsGroup getActionsExcept(Class... actionClasses) {
        EditorActionsGroup group;
        if (Lists.isEmpty(actionList)) {
            group = new EditorActionsGroup();
        } else {
            List<EditorAction> actions = new ArrayList<>();
            for (EditorAction action : actionList) {
                if (!contains(actionClasses, action.getClass())) {
                    actions.add(action);
                }
            }
            group = new EditorActionsGroup(actions);
        }
        return group;
    }

    private static boolean contains(Class[] classes, Class cls) {
        boolean result = false;
        for (Class clazz : classes) {
            if (clazz.equals(cls)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isActionGroupEmpty(EditorActionsGroup group) {
        return group == null || group.isEmpty();
    }
}
