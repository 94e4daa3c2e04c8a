package app.coroutine;

import L3.q_2;
import L3.r_2;

import P3.d_2;
import P3.g_2;

import Q3.b_2;

import R3.h_2;

import X3.l_2;
import X3.p_2;

import Y3.D_2;

import h4.n0_2;
import h4.u_2;

import m4.B_2;
import m4.J_2;

public abstract class CoroutineUndispatcher {
   public static final void startUndispatched(l_2 $this$startUndispatched, d_2 completion) {
      d_2 actualCompletion = h_2.a(completion);
      Object result;
      try {
         g_2 context = completion.getContext();
         // The finally block restores oldValue even when the block throws, and does so before the
         // catch resumes the completion.
         Object oldValue = J_2.c(context, null);

         try {
            // The block receives actualCompletion, while the context is read from the completion
            // passed in.
            result = ((l_2) D_2.a($this$startUndispatched, 1)).invoke(actualCompletion);
         } finally {
            J_2.a(context, oldValue);
         }
      } catch (Throwable exception) {
         q_2.a_2 companion = q_2.b;
         actualCompletion.f(q_2.b(r_2.a(exception)));
         return;
      }

      // A result equal to b_2.d() leaves actualCompletion unresumed here; any other result resumes
      // it at once.
      if (result != b_2.d()) {
         actualCompletion.f(q_2.b(result));
      }

   }

   /**
    * Same steps as the one-argument version, with receiver passed before the completion.
    */
   public static final void startUndispatched(p_2 $this$startUndispatched, Object receiver, d_2 completion) {
      d_2 actualCompletion = h_2.a(completion);
      Object result;
      try {
         g_2 context = completion.getContext();
         Object oldValue = J_2.c(context, null);

         try {
            result = ((p_2) D_2.a($this$startUndispatched, 2)).m(receiver, actualCompletion);
         } finally {
            J_2.a(context, oldValue);
         }
      } catch (Throwable exception) {
         q_2.a_2 companion = q_2.b;
         actualCompletion.f(q_2.b(r_2.a(exception)));
         return;
      }

      if (result != b_2.d()) {
         actualCompletion.f(q_2.b(result));
      }

   }

   public static final Object startUndispatchedOrReturn(B_2 $this$startUndispatchedOrReturn, Object receiver, p_2 block) {
      Object r;
      try {
         r = ((p_2) D_2.a(block, 2)).m(receiver, $this$startUndispatchedOrReturn);
      } catch (Throwable t) {
         // The throwable is wrapped instead of thrown, so it goes through d0 like any other result
         // and is rethrown only if d0 returns a u_2.
         r = new u_2(t, false, 2, null);
      }

      // This value from the block is returned unchanged, and d0 is not called.
      if (r == b_2.d()) {
         return b_2.d();
      }

      Object state = $this$startUndispatchedOrReturn.d0(r);
      if (state == n0_2.b) {
         return b_2.d();
      }

      if (state instanceof u_2) {
         throw sneakyThrow(((u_2) state).a);
      }

      return n0_2.h(state);
   }

   // Throws any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
