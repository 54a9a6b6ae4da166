/*
 * Holds one page of the task list as Gson parses it. The top level has the paging counts, and the
 * nested MyDayCard has the tasks, the card look data and the two filter lists.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.GeneralCards;
import com.pridalor.nm.model.TaskFilters;
import com.pridalor.nm.model.Tasks;

import java.util.List;

/**
 * Reply to the task list (19): one page of tasks with the list's look and filter choices.
 * StartIndex is the page index that was asked for.
 */
public class AlertsResponse {

    /**
     * An absent count key leaves its int at 0, so a reply without TotalItems reads as an empty
     * list.
     */
    @SerializedName("TotalItems")
    private int totalItems;

    @SerializedName("StartIndex")
    private int startIndex;

    @SerializedName("ItemsInMessage")
    private int itemsInMessage;

    /**
     * This is null when the reply has no MyDayCard. Callers reach the tasks only through it, so
     * they must check it first.
     */
    @SerializedName("MyDayCard")
    private MyDayCard mydayCard;

    public int getTotalItems() {
        return(totalItems);
    }

    public int getStartIndex() {
        return(startIndex);
    }

    public int getItemsInMessage() {
        return(itemsInMessage);
    }

    public MyDayCard getMydayCard() {
        return(mydayCard);
    }

    /**
     * Static nested, so Gson can create it without an enclosing AlertsResponse. Each of its lists
     * stays null rather than empty when its key is missing.
     */
    public static class MyDayCard {

        @SerializedName("Tasks")
        private List<Tasks> tasks;

        @SerializedName("General")
        private GeneralCards general;

        @SerializedName("TaskCategoriesFilter")
        private List<TaskFilters> taskCategoriesFilter;

        /**
         * The status and category filters share the TaskFilters type and differ only in their JSON
         * key.
         */
        @SerializedName("TaskStatusFilter")
        private List<TaskFilters> taskStatusFilter;

        public List<Tasks> getTasks() {
            return(tasks);
        }

        public GeneralCards getGeneral() {
            return(general);
        }

        public List<TaskFilters> getTaskCategoriesFilter() {
            return(taskCategoriesFilter);
        }

        public List<TaskFilters> getTaskStatusFilter() {
            return(taskStatusFilter);
        }
    }
}
