/*
 * Runs a coroutine body at once on the calling thread instead of handing it to a dispatcher. Both
 * startUndispatched overloads install the completion context's thread-context elements, invoke the
 * block with the probed completion as its continuation, and restore the elements. They then resume
 * that continuation with the block's direct result or failure. startUndispatchedOrReturn instead
 * runs the block against a ScopeCoroutine and turns the outcome into a returned value, the
 * suspension marker, or a thrown cause.
 */
package app.coroutine;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;

import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

public abstract class CoroutineUndispatcher {
   public static final void startUndispatched(Function1 block, Continuation completion) {
      // The continuation returned by the debug probe, not completion itself, is the one passed to
      // the block and resumed below, so probes see one object throughout.
      Continuation actualCompletion = DebugProbesKt.probeCoroutineCreated(completion);
      Object result;
      try {
         CoroutineContext context = completion.getContext();
         Object oldValue = ThreadContextKt.updateThreadContext(context, null);

         try {
            result = ((Function1) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 1)).invoke(actualCompletion);
         } finally {
            // Restoring in finally puts the thread's previous context values back even when the
            // block throws, before the catch below reports the failure.
            ThreadContextKt.restoreThreadContext(context, oldValue);
         }
      } catch (Throwable exception) {
         // The failure goes to the completion and is not rethrown, so the caller returns normally
         // either way.
         actualCompletion.resumeWith(ResultKt.createFailure(exception));
         return;
      }

      // A result equal to COROUTINE_SUSPENDED leaves actualCompletion unresumed here; any other
      // result resumes it at once.
      if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         actualCompletion.resumeWith(result);
      }

   }

   /**
    * Same steps as the single-argument overload, with receiver passed as the block's first
    * argument.
    */
   public static final void startUndispatched(Function2 block, Object receiver, Continuation completion) {
      Continuation actualCompletion = DebugProbesKt.probeCoroutineCreated(completion);
      Object result;
      try {
         CoroutineContext context = completion.getContext();
         Object oldValue = ThreadContextKt.updateThreadContext(context, null);

         try {
            result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, actualCompletion);
         } finally {
            ThreadContextKt.restoreThreadContext(context, oldValue);
         }
      } catch (Throwable exception) {
         actualCompletion.resumeWith(ResultKt.createFailure(exception));
         return;
      }

      if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         actualCompletion.resumeWith(result);
      }

   }

   public static final Object startUndispatchedOrReturn(ScopeCoroutine coroutine, Object receiver, Function2 block) {
      Object r;
      try {
         // The coroutine itself is passed as the block's continuation.
         r = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, coroutine);
      } catch (Throwable t) {
         // The throwable is wrapped instead of thrown, so it goes through makeCompletingOnce like any
         // other result and is rethrown only if that returns a CompletedExceptionally.
         r = new CompletedExceptionally(t, false);
      }

      // This value from the block is returned unchanged, and makeCompletingOnce is not called.
      if (r == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         return IntrinsicsKt.getCOROUTINE_SUSPENDED();
      }

      // The returned state decides what the caller sees; only states other than waiting for
      // children or CompletedExceptionally reach the unbox step.
      Object state = coroutine.makeCompletingOnce$kotlinx_coroutines_core(r);
      if (state == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
         // Children are still running, so the result is delivered later and the caller is told to
         // suspend.
         return IntrinsicsKt.getCOROUTINE_SUSPENDED();
      }

      if (state instanceof CompletedExceptionally) {
         throw sneakyThrow(((CompletedExceptionally) state).cause);
      }

      // unboxState unwraps the completion state into the plain result value.
      return JobSupportKt.unboxState(state);
   }

   // Throws any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
