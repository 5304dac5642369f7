/*
 * Shows live force readings from up to two stretch sensors, left and right, as a scrolling line
 * chart and as a bar chart of completed repetitions, while counting reps and sets. BLE
 * notifications reach updateGraphData, which posts a GraphUpdater to the UI thread. GraphUpdater
 * converts the notifying sensor's raw value to a weight with getWeight, appends it to that side's
 * line series and runs a threshold state machine. That state machine opens a rep above
 * UPPER_THRESHOLD and closes it below LOWER_THRESHOLD, storing a Repetition in the current
 * Session. The bar chart reads those stored reps and the two live weights through DynamicSeries
 * and CustomBarRenderer on every redraw. The start/stop button replaces the session or ends it,
 * and the save dialog's positive callback names the ended session and writes it to the database.
 */
package com.jaldedex.CircubandApp;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.androidplot.Plot;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.util.Redrawer;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.jaldedex.CircubandApp.ble.StretchSenseLibraryManager;
import com.jaldedex.CircubandApp.ble.StretchSensePeripheralConnected;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * A simple {@link Fragment} subclass.
 */
public class GraphFragment extends Fragment implements SaveDialogFragment.SaveDialogListener
{
    public static final String KEY_LAST_ORIENTATION = "last_orientation";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The line series are trimmed only once they hold more than 150 points, so each keeps at most
     * 151 samples; these fill x positions 0 to 150, the fixed domain of the line plot.
     */
    private static final int HISTORY_SIZE = 150;
    private final static int STATUS_BLE_ENABLED = 0;
    private final static int STATUS_BLUETOOTH_NOT_AVAILABLE = 1;
    private final static int STATUS_BLE_NOT_AVAILABLE = 2;
    private final static int STATUS_BLUETOOTH_DISABLED = 3;

    MyMenuListAdapter adapterAvailable;
    MyMenuListAdapter adapterConnected;
    /**
     * Weights above UPPER_THRESHOLD start a rep and weights below LOWER_THRESHOLD end one. Both
     * are compared with localised weights, so they are in kilograms or pounds depending on
     * SHOW_IN_POUNDS. These static fields are overwritten from shared preferences in
     * updateGraphUnitData.
     */
    public static Double UPPER_THRESHOLD = 5.0;
    public static Double LOWER_THRESHOLD = 5.0;
    /**
     * Rep counts are split into sets of this size. The on-screen rep label is (count %
     * REPS_PER_SET) + 1, so with 10 it cycles 1 to 10.
     */
    public static Integer REPS_PER_SET = 10;
    public static Boolean SHOW_IN_POUNDS = false;
    /**
     * Multiplier from kilograms to pounds, applied by getLocalisedWeight when SHOW_IN_POUNDS is
     * true.
     */
    public static Double POUND_CONVERSION_FACTOR = 2.20462;

    /**
     * Loaded from the "pref_best_rep_domain" preference in updateGraphUnitData.
     */
    public static Boolean LIMIT_BEST_REP_TO_SET = false;

    /**
     * Initial number of bar slots: with 15, slots 0 to 12 hold stored reps, slot 13 the live left
     * bar and slot 14 the live right bar.
     */
    public static Integer DOMAIN_SIZE = 15;

    Button button;

    ListView listView;
    TableItem[] tableItemsAvailable = new TableItem[0];

    ListView listViewConnected;


    int progressValue;
    int realValuesamplingTime;

    boolean isUpdatingUI = false;

    private String mParam1;
    private String mParam2;

    private MainActivity.GRAPH_TYPE currentGraph;
    private Button barChartButton;
    private Button lineChartButton;

    private Button startAndStopExerciseButton;

    private XYPlot linePlot;
    private XYPlot barPlot;

    private TextView leftForce;
    private TextView rightForce;

    private TextView leftForceBest;
    private TextView rightForceBest;

    private TextView leftRateBest;
    private TextView rightRateBest;

    private TextView leftForceLast;
    private TextView rightForceLast;

    private TextView leftRateLast;
    private TextView rightRateLast;

    private TextView repCountTextView;
    private TextView setCountTextView;

    private View leftTabIndicator;
    private View rightTabIndicator;
    private View resultsTabIndicator;

    private int lastOrientation;
    private GraphFragment.OnFragmentInteractionListener mListener;
    private DatabaseHandler mDbHelper;
    protected View mView;

    private Toolbar toolbar;

    private Redrawer linePlotRedrawer;
    private Redrawer barRedrawer;
    private Button resultsButton;

    private StretchSenseLibraryManager stretchSenseBleManager;

    private Dialog calibrateDialog;

    private TextView textViewSamplingTime;

    private SeekBar seekbar;
    private Dialog connectDialog;

    private int number = 10;
    private Number[] labels = new Number[0];
    /**
     * Highest raw reading seen from either sensor, and the weight at that moment. Each time it is
     * exceeded, the range upper bound of both plots is recomputed from that weight. zeroValues and
     * newSession do not reset it.
     */
    private Double max_capacitance = 0.0;
    private Double max_weight = 20.0;

    /**
     * Peak weight of each side's current rep. GraphUpdater raises it on every matching sample and
     * resets it to 0 only when that side's rep closes.
     */
    private Double maxRepWeightLeft = 0.0;
    private Double maxRepWeightRight = 0.0;
    /**
     * Raw baseline readings subtracted in getWeight. They are set from the live sensor values in
     * initialiseGraph and zeroPlots, and from stored or live values in zeroValues.
     */
    private Double zeroedCapacitanceLeft = 0.0;
    private Double zeroedCapacitanceRight = 0.0;
    /**
     * True while a side is between crossing UPPER_THRESHOLD and dropping below LOWER_THRESHOLD.
     */
    private Boolean inRepLeft = false;
    private Boolean inRepRight = false;

    /**
     * Rep counts grow when a rep starts, so they include a rep in progress. Set counts are
     * recomputed from them only when a rep ends.
     */
    private Integer repCountLeft = 0;
    private Integer setCountLeft = 0;

    private Integer repCountRight = 0;
    private Integer setCountRight = 0;

    private MyPlotUpdater plotUpdater;

    private XYSeries data;

    private Double leftWeight = 0.0;
    private Double rightWeight = 0.0;

    /**
     * domainSize is the number of slots DynamicSeries reports. leftIndex and rightIndex are the
     * slots of the two live bars. calculateIndices moves all three once the session holds more
     * than 10 reps.
     */
    private Integer domainSize = DOMAIN_SIZE;
    private Integer rightIndex = domainSize -1;
    private Integer leftIndex = domainSize -2;

    /**
     * Holds the reps of the current exercise. It is replaced by newSession and persisted only
     * through onDialogPositiveClick.
     */
    private Session session = new Session((MainActivity) getContext());

    private Repetition currentRep = new Repetition(0.0, 0L, 0L, Repetition.Side.NULL);

    private Date repStartTimeLeft;
    private Date repStartTimeRight;

    private Date repPeakTimeLeft;
    private Date repPeakTimeRight;

    private Date repEndTimeLeft;
    private Date repEndTimeRight;


    /**
     * Both sensors are refreshed from the listener at the start of every GraphUpdater run and are
     * null while that side is not supplied.
     */
    public StretchSensePeripheralConnected leftSensor;
    public StretchSensePeripheralConnected rightSensor;

    private Integer currentPeakTime;

    /**
     * Called when the save dialog is confirmed, after the stop branch of the exercise button has
     * already ended the session. A blank name falls back to the placeholder string before the
     * session is stored and the host is told through onSessionUpdated.
     */
    public void onDialogPositiveClick(DialogFragment dialog)
    {
        EditText name = dialog.getDialog().findViewById(R.id.sessionName);

        String text = name.getEditableText().toString();

        if(text.equals(""))
        {
            text = getString(R.string.placeholderExerciseName);
        }

        session.setName(text);
        mDbHelper.addSession(session);
        mListener.onSessionUpdated();
    }

    public void onDialogNegativeClick(DialogFragment dialog)
    {
    }

    /**
     * Created in initialiseGraph with implicit x values, so each point's x is its index. Removing
     * the first point therefore shifts every later point one step left and makes the line scroll.
     */
    private SimpleXYSeries leftSensorSeries = null;
    private SimpleXYSeries rightSensorSeries = null;

    private int red = R.color.red;
    private int green = R.color.green;
    private int lineColor = R.color.materialGrey700;
    private int buttonSelected = R.color.buttonSelected;

    /**
     * Scoped to the hosting activity rather than this fragment. It supplies per-sensor calibration
     * values and stored zero readings.
     */
    private GraphViewModel viewModel;

    public static GraphFragment newInstance()
    {
        GraphFragment fragment = new GraphFragment();
        return fragment;
    }

    public GraphFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getWeight and zeroValues read viewModel, so neither may run before onCreate.
        viewModel = ViewModelProviders.of(this.getActivity()).get(GraphViewModel.class);


        if(getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // onDialogPositiveClick stores finished sessions through this handler.
        mDbHelper = new DatabaseHandler(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment manager attaches the returned
        // view. Keeping the screen on lets the live graph stay visible during an exercise.
        mView = inflater.inflate(R.layout.graph_fragment, container, false);
        mView.setKeepScreenOn(true);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Runs here rather than in onCreateView because initialiseGraph looks up every view
        // through mView, which must already be assigned.
        initialiseGraph();
    }

    @Override
    public void onStart()
    {
        System.out.println("fragment started");
        super.onStart();
    }


    /**
     * Resolves colours, then sets up the line plot with one series per side and the bar plot
     * backed by DynamicSeries. Their axis labels show whole weights with a unit. It also starts a
     * 30 fps redraw loop for each plot and wires the start/stop button. If a left sensor is
     * already known, its current reading becomes the zero baseline; if a right sensor is also
     * known, the right reading becomes the right baseline.
     */
    private void initialiseGraph()
    {

        // These fields held resource ids until now. From here on they hold resolved colours. This
        // must run before barPlot.addSeries, because the CustomBarRenderer created there copies
        // red and green into its formatters.
        this.red = ContextCompat.getColor(getContext(), R.color.red);
        this.green = ContextCompat.getColor(getContext(), R.color.green);
        this.lineColor = ContextCompat.getColor(getContext(), R.color.materialGrey700);
        this.buttonSelected = ContextCompat.getColor(getContext(), R.color.buttonSelected);

        leftSensorSeries = new SimpleXYSeries("Left");
        leftSensorSeries.useImplicitXVals();

        rightSensorSeries = new SimpleXYSeries("Right");
        rightSensorSeries.useImplicitXVals();

        currentGraph = MainActivity.GRAPH_TYPE.LINE;

        linePlot = mView.findViewById(R.id.linePlot);
        // Starts with a 0 to 10 range, which GraphUpdater widens as heavier readings arrive. The 0
        // to 150 domain matches the 151 points the series may hold.
        linePlot.setRangeBoundaries(0, 10, BoundaryMode.FIXED);
        linePlot.setDomainBoundaries(0, 150, BoundaryMode.FIXED);

        // Passing null for the vertex, fill and point-label arguments draws only a 20 px line for
        // each side: red for left, green for right.
        LineAndPointFormatter redSeriesFormat = new LineAndPointFormatter(this.red, null, null, null);
        redSeriesFormat.getLinePaint().setStrokeWidth(20);

        LineAndPointFormatter greenSeriesFormat = new LineAndPointFormatter(this.green,null,null,null);
        greenSeriesFormat.getLinePaint().setStrokeWidth(20);

        linePlot.addSeries(leftSensorSeries, redSeriesFormat);
        linePlot.addSeries(rightSensorSeries, greenSeriesFormat);


        linePlot.setDomainStepMode(StepMode.INCREMENT_BY_VAL);
        // Places a domain tick every 15 samples, giving 11 ticks across 0 to 150.
        linePlot.setDomainStepValue(15);
        linePlot.getGraph().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
        linePlot.getGraph().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
        linePlot.getGraph().getRangeGridLinePaint().setColor(lineColor);

        repCountTextView = mView.findViewById(R.id.repCount);
        setCountTextView = mView.findViewById(R.id.setCount);
        leftForce = mView.findViewById(R.id.leftSensorForce);
        rightForce = mView.findViewById(R.id.rightSensorForce);

        // Shows the 1-based rep within the current set and the 1-based set. At start both counts
        // are 0, so the labels read "1" and "1".
        repCountTextView.setText(String.valueOf((Math.max(repCountLeft, repCountRight) % REPS_PER_SET)+1));
        setCountTextView.setText(String.valueOf(Math.max(setCountLeft, setCountRight) + 1));





        // Removing the legend and titles leaves the whole widget area to the graph itself.
        linePlot.getLayoutManager().remove(linePlot.getLegend());
        linePlot.getLayoutManager().remove(linePlot.getDomainTitle());
        linePlot.getLayoutManager().remove(linePlot.getRangeTitle());
        linePlot.getLayoutManager().remove(linePlot.getTitle());

        // intValue truncates, so a gridline at 7.8 is labelled "7 kg", or "7 lb" when pounds are
        // shown.
        linePlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new Format()
        {
            @Override
            public StringBuffer format(Object yVal, StringBuffer stringBuffer, FieldPosition fieldPosition) {
                stringBuffer.append(((Number) yVal).intValue() + getForceUnit());
                return stringBuffer;
            }

            @Override
            public Object parseObject(String s, ParsePosition parsePosition) {
                return null;
            }
        });

        linePlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).getPaint().setColor(lineColor);
        // Redraws the plot up to 30 times a second on its own thread, started at once by the third
        // argument. onDestroyView stops it.
        linePlotRedrawer = new Redrawer(linePlot,30,true);

        barPlot = mView.findViewById(R.id.barPlot);
        // DynamicSeries reads domainSize, the live weights and the session on every call, so the
        // bar plot needs no data pushed into it.
        DynamicSeries newData = new GraphFragment.DynamicSeries();
        // CustomBarFormatter makes the plot build a CustomBarRenderer, which is why
        // getRenderer(CustomBarRenderer.class) below finds one.
        barPlot.addSeries(newData, new GraphFragment.CustomBarFormatter(this.red, this.red));

        barPlot.setRangeUpperBoundary(10, BoundaryMode.FIXED);
        barPlot.setRangeLowerBoundary(0, BoundaryMode.FIXED);
        barPlot.setDomainLowerBoundary(0, BoundaryMode.FIXED);
        barPlot.setDomainUpperBoundary(domainSize, BoundaryMode.FIXED);
        // A fixed 10 px gap between bars means bar width shrinks as domainSize grows.
        barPlot.getRenderer(CustomBarRenderer.class).setBarGroupWidth(BarRenderer.BarGroupWidthMode.FIXED_GAP, 10);

        barPlot.getGraph().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
        barPlot.getGraph().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
        barPlot.getGraph().getRangeGridLinePaint().setColor(lineColor);

        // SUBDIVIDE splits whatever range is current into 10 steps, so the gridlines follow range
        // changes made by GraphUpdater.
        barPlot.setRangeStep(StepMode.SUBDIVIDE, 10);

        barRedrawer = new Redrawer(barPlot, 30, true);

        barPlot.getLayoutManager().remove(barPlot.getLegend());
        barPlot.getLayoutManager().remove(barPlot.getDomainTitle());
        barPlot.getLayoutManager().remove(barPlot.getRangeTitle());
        barPlot.getLayoutManager().remove(barPlot.getTitle());

        barPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new Format()
        {
            @Override
            public StringBuffer format(Object yVal, StringBuffer stringBuffer, FieldPosition fieldPosition) {
                stringBuffer.append(((Number) yVal).intValue() + getForceUnit());
                return stringBuffer;
            }

            @Override
            public Object parseObject(String s, ParsePosition parsePosition) {
                return null;
            }
        });

        barPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).getPaint().setColor(lineColor);

        startAndStopExerciseButton = mView.findViewById(R.id.startAndStopExercise);

        // The button's current text is the only record of whether an exercise is running. The stop
        // and start strings must differ, and both branches must keep the text in step with the
        // session.
        startAndStopExerciseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stop branch: it ends the session, switches the button to its green start look
                // and offers to save the session.
                if (startAndStopExerciseButton.getText().toString().equals(getString(R.string.stopExercise)))
                {
                    session.endSession();

                    startAndStopExerciseButton.setText(getText(R.string.startExercise));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        startAndStopExerciseButton.setTextColor(getActivity().getColor(R.color.materialGreen500));
                    }
                    else
                    {
                        startAndStopExerciseButton.setTextColor(getResources().getColor(R.color.materialGreen500));
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        startAndStopExerciseButton.setBackground(getActivity().getDrawable(R.drawable.round_button_green));
                    }
                    else
                    {
                        startAndStopExerciseButton.setBackground(getResources().getDrawable(R.drawable.round_button_green));
                    }

                    startAndStopExerciseButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_play_arrow_black_24dp, 0, 0);

                    // Converts 15 dp to pixels, rounding to the nearest pixel; at density 2.0 this
                    // gives (int) 30.5 = 30.
                    final float scale = getResources().getDisplayMetrics().density;
                    int pixels = (int) (15 * scale + 0.5f); // 15dp converted to pixels, rounded

                    startAndStopExerciseButton.setPadding(0, pixels, 0, pixels);


                    // onDialogPositiveClick, this class's SaveDialogListener callback, names and
                    // stores the session that has just ended.
                    SaveDialogFragment saveDialogFragment = new SaveDialogFragment();
                    saveDialogFragment.show(getFragmentManager(), "saveExercise");
                }
                else
                {
                    // Start branch: it resets all counts and restores the 15-slot bar layout with
                    // the live bars at 13 and 14, matching the initial field values.
                    repCountLeft = 0;
                    setCountLeft = 0;

                    repCountRight = 0;
                    setCountRight = 0;

                    domainSize = 15;
                    leftIndex = 13;
                    rightIndex = 14;

                    linePlot.setDomainLowerBoundary(0, BoundaryMode.FIXED);
                    barPlot.setDomainLowerBoundary(0, BoundaryMode.FIXED);
                    barPlot.setDomainUpperBoundary(domainSize, BoundaryMode.FIXED);

                    // newSession ends whatever session is current before making a new one, so
                    // pressing start never leaves two sessions open.
                    session = newSession();

                    leftSensorSeries.clear();
                    rightSensorSeries.clear();

                    // Reloads thresholds, reps per set and units from preferences, so settings
                    // changed since the last exercise apply to this one. It also resets every
                    // last/best label to zero.
                    updateGraphUnitData();

                    startAndStopExerciseButton.setText(getText(R.string.stopExercise));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        startAndStopExerciseButton.setTextColor(getActivity().getColor(R.color.materialRed900));
                    }
                    else
                    {
                        startAndStopExerciseButton.setTextColor(getResources().getColor(R.color.materialRed900));
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        startAndStopExerciseButton.setBackground(getActivity().getDrawable(R.drawable.round_button_red));
                    }
                    else
                    {
                        startAndStopExerciseButton.setBackground(getResources().getDrawable(R.drawable.round_button_red));
                    }

                    startAndStopExerciseButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_stop_black_24dp, 0, 0);

                    final float scale = getResources().getDisplayMetrics().density;
                    int pixels = (int) (15 * scale + 0.5f);

                    startAndStopExerciseButton.setPadding(0, pixels, 0, pixels);
                }
            }
        });

        // The current readings become the zero baselines, so getWeight of those same readings is
        // 0. The lower range bound of both plots is therefore set to 0 whichever branch runs.
        if(leftSensor != null)
        {
            this.zeroedCapacitanceLeft = this.leftSensor.value;
            Log.d("INIT_ZERO_LEFT", this.zeroedCapacitanceLeft.toString());

            if(rightSensor != null)
            {
                this.zeroedCapacitanceRight = this.rightSensor.value;
                Log.d("INIT_ZERO_RIGHT", this.zeroedCapacitanceRight.toString());

                // Picks the left reading when it is not above the right one, or when the right
                // sensor reads exactly 0.0.
                if (this.leftSensor.value <= this.rightSensor.value || this.rightSensor.value == 0.0)
                {
                    barPlot.setRangeLowerBoundary(getWeight(this.leftSensor.value, true) , BoundaryMode.FIXED);
                    linePlot.setRangeLowerBoundary(getWeight(this.leftSensor.value, true), BoundaryMode.FIXED);
                }
                else
                {
                    barPlot.setRangeLowerBoundary(getWeight(this.rightSensor.value, false), BoundaryMode.FIXED);
                    linePlot.setRangeLowerBoundary(getWeight(this.rightSensor.value, false), BoundaryMode.FIXED);
                }
            }
            else
            {
                barPlot.setRangeLowerBoundary(getWeight(this.leftSensor.value, true) , BoundaryMode.FIXED);
                linePlot.setRangeLowerBoundary(getWeight(this.leftSensor.value, true), BoundaryMode.FIXED);
            }
        }
    }

    /**
     * Reloads the static settings from default shared preferences, using each field's current
     * value as the default. The numeric settings are stored as strings, so a non-numeric stored
     * value makes Double.valueOf or Integer.valueOf throw NumberFormatException. It then resets
     * the live, last and best labels and the rep/set counters. The last and best label fields are
     * first assigned here, so GraphUpdater must not close a rep before this has run, which
     * onResume ensures.
     */
    private void updateGraphUnitData()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        UPPER_THRESHOLD = Double.valueOf(sharedPreferences.getString("upper_threshold", UPPER_THRESHOLD.toString()));
        LOWER_THRESHOLD = Double.valueOf(sharedPreferences.getString("lower_threshold", LOWER_THRESHOLD.toString()));
        REPS_PER_SET = Integer.valueOf(sharedPreferences.getString("reps_per_set", REPS_PER_SET.toString()));
        SHOW_IN_POUNDS =  sharedPreferences.getBoolean("pref_display_in_pounds", SHOW_IN_POUNDS);
        LIMIT_BEST_REP_TO_SET = sharedPreferences.getBoolean("pref_best_rep_domain", LIMIT_BEST_REP_TO_SET);

        // With a non-negative baseline and a positive calibration value, getWeight(0.0) is 0 after
        // clamping. The live labels therefore read "0.00", without the unit that GraphUpdater
        // later appends.
        updateLeftForceText(String.format("%.2f", getWeight(0.0, true)));
        updateRightForceText(String.format("%.2f",  getWeight(0.0, false)));


        repCountTextView = mView.findViewById(R.id.repCount);
        setCountTextView = mView.findViewById(R.id.setCount);

        leftForceBest = mView.findViewById(R.id.leftBestRepForce);
        rightForceBest = mView.findViewById(R.id.rightBestRepForce);

        leftRateBest = mView.findViewById(R.id.leftBestRepRate);
        rightRateBest = mView.findViewById(R.id.rightBestRepRate);

        leftForceLast = mView.findViewById(R.id.leftLastRepForce);
        rightForceLast = mView.findViewById(R.id.rightLastRepForce);

        leftRateLast = mView.findViewById(R.id.leftLastRepRate);
        rightRateLast = mView.findViewById(R.id.rightLastRepRate);

        leftForceBest.setText("0.0" + getForceUnit());
        rightForceBest.setText("0.0" + getForceUnit());
        leftRateBest.setText("0.0 N/s");
        rightRateBest.setText("0.0 N/s");

        leftForceLast.setText("0.0" + getForceUnit());
        rightForceLast.setText("0.0" + getForceUnit());
        leftRateLast.setText("0.0 N/s");
        rightRateLast.setText("0.0 N/s");

        repCountTextView.setText(String.valueOf((Math.max(repCountLeft, repCountRight) % REPS_PER_SET)+1));
        setCountTextView.setText(String.valueOf(Math.max(setCountLeft, setCountRight) + 1));
    }



    /**
     * Only visibility and currentGraph change; both plots keep their data and redrawers.
     */
    public void showLineChart()
    {
        barPlot.setVisibility(View.GONE);
        linePlot.setVisibility(View.VISIBLE);
        currentGraph = MainActivity.GRAPH_TYPE.LINE;
    }

    public void showBarChart()
    {
        barPlot.setVisibility(View.VISIBLE);
        linePlot.setVisibility(View.GONE);
        currentGraph = MainActivity.GRAPH_TYPE.BAR;
    }


    /**
     * Rounds up to the next multiple of roundTo: roundUp(12.3, 5) = 5 * ceil(2.46) = 15, and
     * roundUp(10, 5) stays 10.
     */
    private Double roundUp(double d, int roundTo)
    {
        return roundTo * Math.ceil(d / roundTo);
    }

    /**
     * Subtracts the side's zero baseline from the raw reading and divides by that sensor's
     * calibration value from the view model, or by 2.4 when the sensor is null. Negative results
     * are clamped to 0 before unit conversion. Example: raw 300, baseline 276, calibration 2.4
     * gives 10 kg, or 22.0462 lb. A calibration value of 0 yields Infinity or NaN, and NaN is not
     * caught by the clamp.
     */
    private  Double getWeight(Double capacitance, Boolean leftSide)
    {
        Double weight = 0.0;

        if(leftSide)
        {
            if(leftSensor != null)
            {
                weight = (capacitance - zeroedCapacitanceLeft) / viewModel.getCalibrationValue(leftSensor.id);
            }
            else
            {
                weight = (capacitance - zeroedCapacitanceLeft) / 2.4;
            }
        }
        else
        {
            if(rightSensor != null)
            {
                weight = (capacitance - zeroedCapacitanceRight) / viewModel.getCalibrationValue(rightSensor.id);
            }
            else
            {
                weight = (capacitance - zeroedCapacitanceRight) / 2.4;
            }
        }

        if(weight < 0)
        {
            weight = 0.0;
        }
        weight = getLocalisedWeight(weight);

        return weight;
    }

    /**
     * Static so callers outside this fragment can convert kilograms with the same SHOW_IN_POUNDS
     * setting.
     */
    public static Double getLocalisedWeight(Double weight)
    {
        if (SHOW_IN_POUNDS)
        {
            return weight * POUND_CONVERSION_FACTOR;
        }
        else
        {
            return weight;
        }
    }

    /**
     * Sets each side's baseline to the zero value stored in the view model when that is above 0;
     * otherwise it uses the sensor's current reading. A side without a sensor gets 0. It then
     * clears rep state, counts and the bar domain, as if a fresh exercise were starting.
     * repCountTextView and barPlot are used without a null check, so this needs initialiseGraph to
     * have run.
     */
    public void zeroValues()
    {
        System.out.println("Zero called");
        Double zeroLeft = 0.0;
        Double zeroRight = 0.0;

        if(leftSensor != null)
        {
            if(viewModel.getZeroCapacitance(leftSensor.id) > 0)
            {

                zeroLeft = viewModel.getZeroCapacitance(leftSensor.id);
                Log.d("LEFT_SENSOR", viewModel.getZeroCapacitance(leftSensor.id).toString());
            }
            else
            {
                zeroLeft = leftSensor.value;
            }
        }

        if(rightSensor != null)
        {

            if(viewModel.getZeroCapacitance(rightSensor.id) > 0)
            {
                zeroRight = viewModel.getZeroCapacitance(rightSensor.id);
                Log.d("RIGHT_SENSOR", viewModel.getZeroCapacitance(rightSensor.id).toString());
            }
            else
            {
                zeroRight = rightSensor.value;
            }
        }

        this.zeroedCapacitanceLeft = zeroLeft;
        this.zeroedCapacitanceRight = zeroRight;

        // The baselines are stored before getWeight is called, so getWeight(zeroLeft, true)
        // computes (zeroLeft - zeroLeft) / calibration = 0, and the lower bound becomes 0 in both
        // branches.
        if (zeroLeft <= zeroRight || zeroRight == 0.0)
        {
            if(barPlot != null)
            {
                barPlot.setRangeLowerBoundary(getWeight(zeroLeft, true) , BoundaryMode.FIXED);
            }
            if(linePlot != null)
            {
                linePlot.setRangeLowerBoundary(getWeight(zeroLeft, true), BoundaryMode.FIXED);
            }
        }
        else
        {
            if (barPlot != null)
            {
                barPlot.setRangeLowerBoundary(getWeight(zeroLeft, true) , BoundaryMode.FIXED);
            }
            if (linePlot != null)
            {
                linePlot.setRangeLowerBoundary(getWeight(zeroLeft, true), BoundaryMode.FIXED);
            }
        }

        maxRepWeightLeft = 0.0;
        maxRepWeightRight = 0.0;
        inRepLeft = false;
        inRepRight = false;

        repCountLeft = 0;
        repCountRight = 0;

        setCountLeft = 0;
        setCountRight = 0;

        repCountTextView.setText(String.valueOf((Math.max(repCountLeft, repCountRight) % REPS_PER_SET)+1));
        setCountTextView.setText(String.valueOf(Math.max(setCountLeft, setCountRight) + 1));

        // Restores the initial 15-slot layout with the live bars in the last two slots.
        domainSize = 15;
        rightIndex = 14;
        leftIndex = 13;

        barPlot.setDomainLowerBoundary(0, BoundaryMode.FIXED);
        barPlot.setDomainUpperBoundary(domainSize, BoundaryMode.FIXED);
    }

    /**
     * Includes a leading space so callers can append it straight after a number.
     */
    public static String getForceUnit()
    {
        if (SHOW_IN_POUNDS)
        {
            return " lb";
        }
        else
        {
            return " kg";
        }
    }



    /**
     * Empties both line series; used on resume, on pause and when a new session is created.
     */
    public void clearSeries()
    {
        leftSensorSeries.clear();
        rightSensorSeries.clear();

    }

    /**
     * Called while a rep is closing, before session.addRep, so size counts the stored reps without
     * the one being closed. Up to 10 stored reps, the live bars stay at 13 and 14 and unused slots
     * show 0. With 11 stored, the new rep lands at slot 11, the live bars move to 12 and 13, and
     * domainSize becomes 14. From then on the live bars sit directly after the last rep.
     */
    private  void calculateIndices()
    {
        Integer size = this.session.getRepSubArray().size();
        if(size > 10)
        {
            leftIndex = size + 1;
            rightIndex = size + 2;

            domainSize = size + 3;
        }

        barPlot.setDomainUpperBoundary(domainSize, BoundaryMode.FIXED);
    }

    /**
     * BLE notifications arrive with their GATT handle. Plot and view updates are posted to the UI
     * thread, and nothing is recorded unless the session is active, so readings before start or
     * after stop are ignored.
     */
    public void updateGraphData(BluetoothGatt gatt)
    {
        if(session.isActive())
        {
            getActivity().runOnUiThread(new GraphFragment.GraphUpdater(gatt));
        }
    }

    /**
     * Observer that asks the given plot to redraw whenever its observable notifies it; a null plot
     * is ignored.
     */
    private class MyPlotUpdater implements Observer
    {

        Plot plot;

        public MyPlotUpdater(Plot plot)
        {
            this.plot = plot;
        }

        @Override
        public void update(Observable observable, Object o)
        {
            if(plot != null)
            {
                plot.redraw();
            }
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener, since GraphUpdater reads the
     * sensors from it and onDialogPositiveClick notifies it; otherwise attaching throws
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if(context instanceof OnFragmentInteractionListener)
        {
            this.mListener = (GraphFragment.OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The line chart always restarts empty after the fragment returns to the foreground, and
     * preference changes made elsewhere are applied here.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        this.clearSeries();
        this.updateGraphUnitData();
        Log.d("Unit", SHOW_IN_POUNDS.toString());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        this.clearSeries();
    }

    /**
     * The redraw threads still reference the plots, so they are stopped together with the view.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        linePlotRedrawer.finish();
        barRedrawer.finish();
    }

    /**
     * Ends the current session and replaces it with a fresh one, so an exercise left running does
     * not carry over past detach.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        this.newSession();
        this.mListener = null;
    }

    /**
     * Contract for the host: it supplies the currently connected left and right sensors on each
     * update and is told when a session has been stored.
     */
    public interface OnFragmentInteractionListener
    {
        void onSessionUpdated();

        StretchSensePeripheralConnected getLeftSensor();
        StretchSensePeripheralConnected getRightSensor();
    }

    /**
     * leftForce is only assigned in initialiseGraph, so updates before the view exists are
     * dropped.
     */
    public void updateLeftForceText(String string)
    {
        if(leftForce != null)
        {
            this.leftForce.setText(string);
        }
    }

    public void updateRightForceText(String string)
    {
            if(rightForce != null)
            {
                this.rightForce.setText(string);
            }
    }

    /**
     * Repeats the baseline step of initialiseGraph using plots looked up afresh from mView. The
     * local variables shadow the plot fields. Nothing changes when no left sensor is set, even if
     * a right sensor is.
     */
    public void zeroPlots()
    {
        XYPlot barPlot = mView.findViewById(R.id.barPlot);
        XYPlot linePlot = mView.findViewById(R.id.linePlot);

        if(leftSensor != null)
        {
            this.zeroedCapacitanceLeft = this.leftSensor.value;

            if(rightSensor != null)
            {
                this.zeroedCapacitanceRight = this.rightSensor.value;

                if (this.leftSensor.value <= this.rightSensor.value || this.rightSensor.value == 0.0)
                {
                    barPlot.setRangeLowerBoundary(getWeight(this.leftSensor.value, true) , BoundaryMode.FIXED);
                    linePlot.setRangeLowerBoundary(getWeight(this.leftSensor.value, true), BoundaryMode.FIXED);
                }
                else
                {
                    barPlot.setRangeLowerBoundary(getWeight(this.rightSensor.value, false), BoundaryMode.FIXED);
                    linePlot.setRangeLowerBoundary(getWeight(this.rightSensor.value, false), BoundaryMode.FIXED);
                }
            }
            else
            {
                barPlot.setRangeLowerBoundary(getWeight(this.leftSensor.value, true) , BoundaryMode.FIXED);
                linePlot.setRangeLowerBoundary(getWeight(this.leftSensor.value, true), BoundaryMode.FIXED);
            }
        }
    }


    /**
     * Ends the current session before replacing it and clears both line series, then returns the
     * new session so callers can keep a reference.
     */
    public Session newSession()
    {
        session.endSession();
        session = new Session((MainActivity) getActivity());
        this.clearSeries();

        return this.session;
    }

    public Session getCurrentSession()
    {
        return this.session;
    }

    /**
     * Overriding both renderer hooks makes any series using this formatter draw through
     * CustomBarRenderer instead of the default bar renderer.
     */
    class CustomBarFormatter extends BarFormatter
    {
        public CustomBarFormatter(int fillColor, int borderColor)
        {
            super(fillColor, borderColor);
        }

        @Override
        public Class<? extends SeriesRenderer> getRendererClass()
        {
            return CustomBarRenderer.class;
        }

        @Override
        public SeriesRenderer doGetRendererInstance(XYPlot plot)
        {
            return new CustomBarRenderer(plot);
        }
    }

    /**
     * Bar data computed on demand. It reports domainSize slots with x equal to the slot index, and
     * each y is read from current fields.
     */
    class DynamicSeries implements XYSeries
    {

        @Override
        public String getTitle()
        {
            return "Sensor";
        }

        @Override
        public int size()
        {
            return domainSize;
        }

        @Override
        public Number getX(int i)
        {
            return i;
        }

        @Override
        public Number getY(int i)
        {

            // The live slots are checked before stored reps. calculateIndices keeps leftIndex and
            // rightIndex past the last stored rep, so no rep is hidden. Slots between the reps and
            // the live bars return 0.
            if(i == leftIndex)
            {
                return leftWeight;
            }
            else if(i == rightIndex)
            {
                return rightWeight;
            }
            else if(i < session.getRepSubArray().size())
            {
                return session.getRepSubArray().get(i).getValue();
            }
            else
            {
                return 0;
            }

        }
    }

    /**
     * Colours each bar by slot: the live right bar is green and the live left bar red. Stored reps
     * are green when recorded on the right side and red otherwise, and empty slots are red.
     */
    class CustomBarRenderer extends BarRenderer<CustomBarFormatter>
    {
        /**
         * Both formatters copy red and green when the renderer is created, so later changes to
         * those fields do not reach existing bars.
         */
        private CustomBarFormatter greenFormatter = new CustomBarFormatter(green, green);
        private CustomBarFormatter redFormatter = new CustomBarFormatter(red, red);

        public CustomBarRenderer(XYPlot plot)
        {
            super(plot);
        }

        @Override
        public CustomBarFormatter getFormatter(int index, XYSeries series)
        {
            if (index == rightIndex)
            {
                return greenFormatter;
            }
            else if (index == leftIndex)
            {
                return redFormatter;
            }
            else if (index < session.getRepSubArray().size())
            {
                Repetition rep = session.getRepSubArray().get(index);

                if(rep.getSide() == Repetition.Side.RIGHT)
                {
                    return greenFormatter;
                }
                else
                {
                    return redFormatter;
                }
            }
            else
            {
                return redFormatter;
            }
        }

    }

    /**
     * Handles one BLE notification on the UI thread. It refreshes both sensors from the host and
     * updates whichever side's device matches the notifying GATT. It then may close at most one
     * rep and may start at most one rep. Weights persist between runs, so the side that did not
     * notify is judged on its last stored weight.
     */
    private class GraphUpdater implements Runnable
    {
        BluetoothGatt bGatt;

        public GraphUpdater(BluetoothGatt bGatt)
        {
            this.bGatt = bGatt;
        }

        @Override
        public void run()
        {
            Boolean sensorUpdated = false;
            leftSensor = mListener.getLeftSensor();
            rightSensor = mListener.getRightSensor();

            if(leftSensor != null)
            {
                // Sides are matched by device, so a notification updates only the sensor whose
                // connection produced it.
                if (leftSensor.gatt.getDevice().equals(bGatt.getDevice()))
                {
                    // Removing before adding keeps the series at 151 points once full.
                    if (leftSensorSeries.size() > HISTORY_SIZE)
                    {
                        leftSensorSeries.removeFirst();
                    }

                    leftWeight = getWeight(leftSensor.value, true);
                    leftSensorSeries.addLast(null, leftWeight);

                    sensorUpdated = true;

                    updateLeftForceText(String.format("%.2f", leftWeight) + getForceUnit());

                    // The time of each new peak is kept so the closing rep can report time to peak
                    // force.
                    if(leftWeight > maxRepWeightLeft)
                    {
                        maxRepWeightLeft = leftWeight;
                        repPeakTimeLeft = new Date();
                    }

                    // Only raw readings higher than any seen before widen the range, and left and
                    // right share one maximum. A weight of 12.3 gives roundUp(12.3, 5) = 15, so
                    // both plots span up to 15; a result of 10 or less keeps the upper bound at
                    // 10.
                    if (leftSensor.value > max_capacitance)
                    {
                        max_capacitance = leftSensor.value;
                        max_weight = leftWeight;


                        if(roundUp(max_weight, 5) > 10)
                        {
                            barPlot.setRangeUpperBoundary(roundUp(max_weight, 5), BoundaryMode.FIXED);
                            linePlot.setRangeUpperBoundary(roundUp(max_weight, 5), BoundaryMode.FIXED);
                        }
                        else
                        {
                            barPlot.setRangeUpperBoundary(10, BoundaryMode.FIXED);
                            linePlot.setRangeUpperBoundary(10, BoundaryMode.FIXED);
                        }
                    }
                }
            }

            if(rightSensor != null)
            {
                if (rightSensor.gatt.getDevice().equals(bGatt.getDevice()))
                {
                    if (rightSensorSeries.size() > HISTORY_SIZE)
                    {
                        rightSensorSeries.removeFirst();
                    }

                    rightWeight = getWeight(rightSensor.value, false);
                    sensorUpdated = true;

                    rightSensorSeries.addLast(null, rightWeight);
                    rightForce = mView.findViewById(R.id.rightSensorForce);
                    rightForce.setText(String.format("%.2f", rightWeight) + getForceUnit());

                    if(rightWeight > maxRepWeightRight)
                    {
                        maxRepWeightRight = rightWeight;
                        repPeakTimeRight = new Date();
                    }

                    if(rightSensor.value > max_capacitance)
                    {
                        max_capacitance = rightSensor.value;
                        max_weight = rightWeight;
                        if(roundUp(max_weight, 5) > 10)
                        {
                            barPlot.setRangeUpperBoundary(roundUp(max_weight, 5), BoundaryMode.FIXED);
                            linePlot.setRangeUpperBoundary(roundUp(max_weight, 5), BoundaryMode.FIXED);
                        }
                        else
                        {
                            barPlot.setRangeUpperBoundary(10, BoundaryMode.FIXED);
                            linePlot.setRangeUpperBoundary(10, BoundaryMode.FIXED);
                        }

                    }
                }
            }


            // Rep closing is only checked after a sample from a matched sensor, and the else-if
            // means at most one side closes per run, left first.
            if (sensorUpdated)
            {
                // Using separate upper and lower thresholds gives hysteresis. With both at their
                // default of 5.0, a rep opens above 5 and closes below 5.
                if (inRepLeft && leftWeight < LOWER_THRESHOLD)
                {
                    inRepLeft = false;

                    // The set index is derived from reps started so far. With REPS_PER_SET 10 and
                    // repCountLeft 10 at this point, setCountLeft becomes 1. The labels then read
                    // rep (10 % 10) + 1 = 1 and set 1 + 1 = 2, while the tenth rep itself is filed
                    // in set (10 - 1) / 10 + 1 = 1.
                    setCountLeft = repCountLeft / REPS_PER_SET;
                    repCountTextView.setText(String.valueOf((Math.max(repCountLeft, repCountRight) % REPS_PER_SET)+1));
                    setCountTextView.setText(String.valueOf((Math.max(setCountLeft,setCountRight) + 1)));

                    // Indices are recalculated before the rep is added, which is the order
                    // calculateIndices relies on.
                    calculateIndices();

                    // Shows a window of the last 15 slots: domainSize 23 sets the lower bound to
                    // 8, displaying slots 8 to 23.
                    if (domainSize > 15)
                    {
                        barPlot.setDomainLowerBoundary(domainSize - 15, BoundaryMode.FIXED);
                    }
                    else
                    {
                        barPlot.setDomainLowerBoundary(0, BoundaryMode.FIXED);
                    }


                    repEndTimeLeft = new Date();
                    // Times come from Date.getTime, so the time to peak and the duration are in
                    // milliseconds measured from the rep's start.
                    currentRep = new Repetition(maxRepWeightLeft, repPeakTimeLeft.getTime() - repStartTimeLeft.getTime(),repEndTimeLeft.getTime() - repStartTimeLeft.getTime(),Repetition.Side.LEFT);
                    // Passes a 1-based set number: rep 10 files into (10 - 1) / 10 + 1 = 1 and rep
                    // 11 into (11 - 1) / 10 + 1 = 2.
                    session.addRep(currentRep, (repCountLeft - 1) / REPS_PER_SET + 1);

                    leftForceLast.setText(String.format("%.2f", maxRepWeightLeft) + getForceUnit());
                    leftRateLast.setText(String.format("%.2f", currentRep.getRateOfForceDevelopment()) + " N/s");


                    leftForceBest.setText(String.format("%.2f", session.getBestRepValueLeft()) + getForceUnit());
                    leftRateBest.setText(String.format("%.2f", session.getBestRepRateLeft()) + " N/s");

                    // Resetting the peak here means the next rep's peak also includes samples
                    // taken between reps.
                    maxRepWeightLeft = 0.0;

                }
                else if (inRepRight && rightWeight < LOWER_THRESHOLD)
                {
                    inRepRight = false;

                    // Mirrors the left side. The rep and set labels use the larger of the two
                    // sides' counts, so they follow whichever side has done more.
                    setCountRight = repCountRight / REPS_PER_SET;
                    repCountTextView.setText(String.valueOf((Math.max(repCountLeft, repCountRight) % REPS_PER_SET)+1));
                    setCountTextView.setText(String.valueOf((Math.max(setCountLeft,setCountRight) + 1)));

                    calculateIndices();

                    if (domainSize > 15)
                    {
                        barPlot.setDomainLowerBoundary(domainSize - 15, BoundaryMode.FIXED);
                    }
                    else
                    {
                        barPlot.setDomainLowerBoundary(0, BoundaryMode.FIXED);
                    }


                    repEndTimeRight = new Date();

                    Long timeToPeakForce = repPeakTimeRight.getTime() - repStartTimeRight.getTime();
                    Long duration = repEndTimeRight.getTime() - repStartTimeRight.getTime();

                    currentRep = new Repetition(maxRepWeightRight, timeToPeakForce,duration,Repetition.Side.RIGHT);
                    session.addRep(currentRep, (repCountRight - 1) / REPS_PER_SET + 1);

                    rightForceLast.setText(String.format("%.2f", maxRepWeightRight) + getForceUnit());
                    rightRateLast.setText(String.format("%.2f", currentRep.getRateOfForceDevelopment()) + " N/s");

                    rightForceBest.setText(String.format("%.2f", session.getBestRepValueRight()) + getForceUnit());
                    rightRateBest.setText(String.format("%.2f", session.getBestRepRateRight()) + " N/s");


                    maxRepWeightRight = 0.0;
                }
            }

            // Start checks run on every call and use the last stored weight of each side. They
            // come after the close checks and are linked by else-if, so at most one side starts a
            // rep per run, left first. The count grows at the start, so it already includes the
            // rep now in progress.
            if(!inRepLeft && leftWeight > UPPER_THRESHOLD)
            {
                inRepLeft = true;
                //Rep started
                repStartTimeLeft = new Date();

                repCountLeft++;
            }
            else if(!inRepRight && rightWeight > UPPER_THRESHOLD)
            {
                inRepRight = true;
                //Rep started
                repStartTimeRight = new Date();

                repCountRight++;
            }
        }
    }
}
