/*
 * Keeps undo and redo history as two stacks of EditorActionsGroup and, after every change, tells
 * the StackListener whether each stack is non-empty. New actions enter through pushAction. Undo
 * and redo each pop one stack, hand the popped group to the RedoUndoListener to apply, and push
 * the group the caller passes onto the other stack.
 */
package com.ss.android.bling.editor;

import com.ss.android.bling.editor.action.EditorActionsGroup;

import java.util.Stack;

public class ActionStack{
    Stack<EditorActionsGroup> undoParamsStack = new Stack<>();
    Stack<EditorActionsGroup> redoParamsStack = new Stack<>();
    private StackListener stackListener;
    private RedoUndoListener redoUndoListener;

    public interface StackListener {
        public void onStackChanged(boolean undoable, boolean redoable);
    }

    public interface RedoUndoListener {
        public void doActions(EditorActionsGroup actionsGroup);
    }

    public ActionStack(StackListener stackListener, RedoUndoListener redoUndoListener){
        this.stackListener = stackListener;
        this.redoUndoListener = redoUndoListener;
    }

    public void pushAction(EditorActionsGroup actionsGroup){
        undoParamsStack.push(actionsGroup);
        // A fresh action makes anything previously undone unreachable, so the redo history is
        // dropped.
        redoParamsStack.clear();
        notifyStackChanged();
    }

    public void redo(EditorActionsGroup actionsGroup){
        // Stack.pop throws EmptyStackException on an empty stack, so redo and undo must only be
        // called while the last reported flag for that stack was true.
        EditorActionsGroup actions = redoParamsStack.pop();
        redoUndoListener.doActions(actions);
        undoParamsStack.push(actionsGroup);
        notifyStackChanged();
    }

    public void undo(EditorActionsGroup actionsGroup){
        EditorActionsGroup actions = undoParamsStack.pop();
        redoUndoListener.doActions(actions);
        redoParamsStack.push(actionsGroup);
        notifyStackChanged();
    }

    private void notifyStackChanged(){
        stackListener.onStackChanged(undoParamsStack.size() > 0, redoParamsStack.size() > 0);
    }

    public String getOperations(EditorActionsGroup actionsGroup){
        StringBuilder builder = new StringBuilder();
        EditorActionsGroup before = actionsGroup;
        // Walks from the newest group to the oldest, diffing each against the group after it, with
        // the argument standing in for the newest, and ends every entry with a comma. An empty
        // history yields an empty string.
        for (int i = undoParamsStack.size() - 1; i >= 0 ; i --){
            builder.append(undoParamsStack.get(i).diffOperation(before));
            builder.append(",");
            before = undoParamsStack.get(i);
        }
        return builder.toString();
    }

}
